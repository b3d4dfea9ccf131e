package com.zenriren.shijingmarkcambox.data.trip

/**
 * 同步状态。
 *
 * - PENDING: 尚未同步
 * - SYNCED:  已通过 mock 同步完成并写入回执
 */
enum class SyncState {
    PENDING,
    SYNCED,
}
