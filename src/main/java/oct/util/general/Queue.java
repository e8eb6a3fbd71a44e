/*
 * First-in, first-out queue backed by a LinkedList: enqueue appends at the tail, and dequeue and
 * peek read the head.
 */
package oct.util.general;

import java.util.LinkedList;
import java.util.NoSuchElementException;

public class Queue {

  private LinkedList lList = null;

  public Queue() {
    lList = new LinkedList();
  }

  public void enqueue(Object object) {
    lList.addLast(object);
  }

  // Throws NoSuchElementException if the queue is empty.
  public Object dequeue() throws NoSuchElementException {
    Object object = null;

    try {
      object = lList.getFirst();
      lList.removeFirst();
      return object;
    } catch (NoSuchElementException e) {
      throw new NoSuchElementException();
    }
  }

  /**
   * Unlike dequeue, this leaves the element in place. On an empty queue, LinkedList.getFirst
   * throws NoSuchElementException.
   */
  public Object peek() {
    return lList.getFirst();
  }

  public boolean isEmpty() {
    if ( (getSize()) <= 0) {
      return true;
    }
    else {
      return false;
    }
  }

  public int getSize() {
    return lList.size();
  }
}
