// Stands in for Flow.asLiveData of androidx.lifecycle:lifecycle-livedata-ktx 2.3.1, which the Maven
// registry does not serve. A LiveData that collects the flow on the main thread while it has active
// observers and stops collecting when it has none.
@file:JvmName("FlowLiveDataConversions")

package androidx.lifecycle

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

fun <T> Flow<T>.asLiveData(context: CoroutineContext = EmptyCoroutineContext): LiveData<T> =
    FlowLiveData(this, context)

private class FlowLiveData<T>(
    private val flow: Flow<T>,
    private val context: CoroutineContext
) : LiveData<T>() {
    private var job: Job? = null

    override fun onActive() {
        if (job != null) return
        job = CoroutineScope(Dispatchers.Main.immediate + context).launch {
            flow.collect { value = it }
        }
    }

    override fun onInactive() {
        job?.cancel()
        job = null
    }
}
