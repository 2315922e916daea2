/*
 * Packages a refresh of one ListViewAdapter as a Runnable, so each call to run makes the adapter
 * call its notifyDataSetChanged once.
 */
package kr.co.cytatia.android;

class AdapterNotifier implements Runnable {
    final BroadListActivity activity;
    final ListViewAdapter adapter;

    AdapterNotifier(BroadListActivity activity, ListViewAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
