/*
 * Callback an adapter invokes with the data item of a tapped row.
 */
package th.co.wellatix.view;

public interface OnAdapterItemClickListener<T> {

    void onItemClickListener(T item);
}
