/*
 * EventLiveData subclass that adds no members of its own.
 */
package common.viewmodel

import common.livedata.EventLiveData

class SingleLiveEvent<T> : EventLiveData<T>() {
}
