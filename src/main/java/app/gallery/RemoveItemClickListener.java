/*
 * Deletes the row that a SettingsClickListener was bound to and closes its popup, using that
 * owner's adapter and captured position.
 */
package app.gallery;

import android.view.View;
import android.widget.PopupWindow;

        //Remove the item from the adapter's list
class RemoveItemClickListener implements View.OnClickListener {
    final PopupWindow popup;
    final SettingsClickListener owner;

    RemoveItemClickListener(SettingsClickListener owner, PopupWindow popup) {
        this.owner = owner;
        this.popup = popup;
    }

    @Override
    public void onClick(View view) {
        // The range check stops a stale index from throwing, and the notify calls still run. Rows
        // from the removed index onward are rebound, so each one's settings button picks up its
        // shifted position.
        if (owner.adapter.items.size() > owner.position && owner.position >= 0) {
            owner.adapter.items.remove(owner.position);
        }
        owner.adapter.notifyItemRemoved(owner.position);
        owner.adapter.notifyItemRangeChanged(owner.position, owner.adapter.items.size());
        popup.dismiss();
    }
}
