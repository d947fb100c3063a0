/*
 * Callback CaseController invokes with every dispatched event, on the dispatching thread.
 */
package app.camera

interface CaseEventObserver {

    fun onEvent(caseEvent: CaseEvent)
}
