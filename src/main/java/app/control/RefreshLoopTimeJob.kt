/*
 * Holds refreshLoopTimeJob, which takes no arguments and does no work when called.
 */
package app.control

fun refreshLoopTimeJob(){

}
