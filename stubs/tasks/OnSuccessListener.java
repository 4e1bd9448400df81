// Stand-in for the Tasks API's success listener.
package tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
