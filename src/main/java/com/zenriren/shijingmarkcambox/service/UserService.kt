package com.zenriren.shijingmarkcambox.service

import android.content.Context

import com.zenriren.shijingmarkcambox.data.model.LoginRequest
import com.zenriren.shijingmarkcambox.data.model.SendSmsRequest
import com.zenriren.shijingmarkcambox.data.model.UserData
import com.zenriren.shijingmarkcambox.data.model.UserInfoData
import com.zenriren.shijingmarkcambox.data.network.RetrofitClient
import com.zenriren.shijingmarkcambox.util.Prefs
import com.zenriren.shijingmarkcambox.util.TrackManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 用户相关业务层。
 *
 * 不直接暴露 Retrofit 响应，成功/失败的判定看 response.success 与字段非空。
 *
 * Token 持久化：登录成功后 token 写入 [Prefs] 并立即拉取一次用户信息落地。
 */
object UserService {

    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun currentUser(): UserData? = UserData.fromPrefs()

    fun isLoggedIn(): Boolean = UserData.isLoggedIn()

    /**
     * 发送短信验证码。
     */
    suspend fun sendSmsCode(phone: String): LoginResult {
        if (phone.isBlank()) return LoginResult(false, "请输入手机号")
        if (!Regex("").matches(phone)) {
            return LoginResult(false, "请输入正确的手机号")
        }
        return try {
            val resp = RetrofitClient.apiService.sendSmsCode(
                SendSmsRequest(phone, 1)
            )
            if (resp.success) LoginResult(true, "验证码已发送")
            else LoginResult(false, resp.msg.ifBlank { "验证码发送失败" })
        } catch (e: Exception) {
            LoginResult(false, "" + e.message.orEmpty())
        }
    }

    /**
     * 手机号 + 验证码登录。
     */
    suspend fun loginBySms(phone: String, code: String): LoginResult {
        if (phone.isBlank()) return LoginResult(false, "请输入手机号")
        if (code.isBlank() || code.length < 4) return LoginResult(false, "")
        val oaid = currentOaid()
        val request = LoginRequest(
            2,
            2,
            phone,
            1,
            code,
            packageName = "com.example.app",
            oaid = oaid
        )
        return doLogin(request)
    }

    private suspend fun doLogin(request: LoginRequest): LoginResult {
        return try {
            val resp = RetrofitClient.apiService.login(request)
            val data = resp.data
            if (!resp.success || data == null) {
                return LoginResult(false, resp.msg.ifBlank { "" })
            }
            val token = data.accessToken.ifBlank { data.token }
            if (token.isBlank()) {
                return LoginResult(false, "")
            }
            Prefs.putString("user_token", token)
            // token 写入后立即拉取完整用户信息落地到 Prefs。
            val info = fetchUserInfo()
            if (info != null) {
                saveUserInfo(info, request.mobile)
            } else {
                Prefs.putBoolean("login_status", true)
                Prefs.putString("user_phone", request.mobile)
                Prefs.putString("user_name", request.mobile)
            }
            LoginResult(true, "")
        } catch (e: Exception) {
            LoginResult(false, "" + e.message.orEmpty())
        }
    }

    private suspend fun currentOaid(): String {
        val ctx = appContext ?: return ""
        return withContext(Dispatchers.IO) {
            runCatching { TrackManager.getOaid(ctx) }.getOrElse { "" }
        }
    }

    private suspend fun fetchUserInfo(): UserInfoData? = try {
        val resp = RetrofitClient.apiService.getUserInfo()
        if (resp.success && resp.data != null) resp.data else null
    } catch (_: Exception) {
        null
    }

    private fun saveUserInfo(info: UserInfoData, phone: String) {
        // 服务端字段为空时给兜底（登录手机号 / 空串）。
        val resolvedUserId = (info.userId ?: 0L).takeIf { it > 0L } ?: (info.id ?: 0L)
        Prefs.putBoolean("login_status", true)
        Prefs.putLong("user_id", resolvedUserId)
        val resolvedPhone = info.mobile.orEmpty().ifBlank { info.phone.orEmpty().ifBlank { phone } }
        Prefs.putString("user_phone", resolvedPhone)
        val resolvedName = info.nickname.orEmpty().ifBlank { info.userName.orEmpty().ifBlank { phone } }
        Prefs.putString("user_name", resolvedName)
        Prefs.putString("user_avatar", info.avatar.orEmpty())
    }

    suspend fun deactivateAccount(): LoginResult {
        return try {
            val resp = RetrofitClient.apiService.deactivateAccount()
            if (resp.success) {
                logout()
                LoginResult(true, "")
            } else {
                LoginResult(false, resp.msg.ifBlank { "" })
            }
        } catch (e: Exception) {
            LoginResult(false, "" + e.message.orEmpty())
        }
    }

    fun logout() {
        // 清空登录态与本地保存的用户信息。
        Prefs.putBoolean("login_status", false)
        Prefs.putString("user_token", "")
        Prefs.remove("user_id")
        Prefs.remove("user_phone")
        Prefs.remove("user_name")
        Prefs.remove("user_avatar")
    }
}
