/*
 * Drives UserService against the local server's user routes, with a fresh server for every test.
 * Login must save the token and user, deactivation must log out and make the server forget the
 * token, logout must clear the saved keys, a server refusal must pass its message through, and
 * blank phones or too-short codes must be rejected before any request.
 */
package com.zenriren.shijingmarkcambox.service

import com.zenriren.shijingmarkcambox.util.Prefs
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class UserServiceTest {
    private lateinit var server: StubServer

    @Before fun startServer() { server = StubServer().start() }

    @After fun stopServer() = server.stop()

    @Test
    fun loginShowsThePhoneAndDeactivateLogsOut() = runBlocking {
        // The server accepts codes of 4 to 6 digits; 123456 has six.
        val result = UserService.loginBySms("13800138000", "123456")
        assertTrue(result.message, result.success)
        assertTrue(UserService.isLoggedIn())
        // The phone shown comes from the saved login, since the server's user info sends the
        // number under phone only.
        assertEquals("13800138000", UserService.currentUser()?.phone)
        // the stand-in's user info has no mobile and no nickname: both fall back
        assertEquals("13800138000", UserService.currentUser()?.name)

        assertTrue(UserService.deactivateAccount().success)
        assertFalse(UserService.isLoggedIn())
        assertNull(UserService.currentUser())
        // the deactivated token no longer works
        assertFalse(UserService.deactivateAccount().success)
    }

    @Test
    fun logoutClearsTheSavedUser() = runBlocking {
        // Four digits is the shortest code the server accepts.
        assertTrue(UserService.loginBySms("13800138000", "1234").success)
        UserService.logout()
        assertFalse(UserService.isLoggedIn())
        assertEquals("", Prefs.getString("user_token", ""))
        assertEquals("", Prefs.getString("user_phone", ""))
    }

    @Test
    fun serverRefusalGivesItsMessage() = runBlocking {
        // Seven digits fail the server's 4-to-6-digit check, and its message 验证码错误 becomes the
        // result.
        assertEquals(LoginResult(false, "验证码错误"), UserService.loginBySms("13800138000", "1234567"))
        assertFalse(UserService.isLoggedIn())
    }

    @Test
    fun blankPhoneAndShortCodeStopBeforeAnyRequest() = runBlocking {
        // The stand-in would answer these with messages of its own.
        assertEquals(LoginResult(false, "请输入手机号"), UserService.sendSmsCode(" "))
        assertEquals(LoginResult(false, "请输入手机号"), UserService.loginBySms("", "1234"))
        // Two digits are refused locally with an empty message.
        assertEquals(LoginResult(false, ""), UserService.loginBySms("13800138000", "12"))
    }
}
