package o

/** 正则校验：d(text) 为整段文本匹配。 */
class la1(pattern: String) {
    private val regex = Regex(pattern)

    fun d(text: CharSequence): Boolean = regex.matches(text)
}
