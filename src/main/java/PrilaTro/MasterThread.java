/*
 * The thread a component may run its events on when UseMasterThread is set.
 */
package PrilaTro;

final class MasterThread extends Thread {
}
