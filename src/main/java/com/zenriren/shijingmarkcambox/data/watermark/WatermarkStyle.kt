/*
 * Lists the watermark styles with numeric ids; SUN_ARC has id 0.
 */
package com.zenriren.shijingmarkcambox.data.watermark

/** 水印样式。 */
enum class WatermarkStyle(val id: Int) {
    SUN_ARC(0),
}
