package o

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/** 调度器入口：b() 为 IO 调度器。 */
object gv {
    fun b(): CoroutineDispatcher = Dispatchers.IO
}
