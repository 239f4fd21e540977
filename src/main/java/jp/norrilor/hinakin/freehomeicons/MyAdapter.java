/*
 * Shows the entries of AppSelector.instancemap for one widget as list rows and writes edits
 * straight back into those entries. Rows follow list position. Checking a box sets that entry's
 * enable flag, and pressing a row's handle asks AppSelector's ItemTouchHelper to start dragging,
 * leaving the move itself to that helper. The map must hold an entry for the widget before the
 * list asks for the count or binds a row.
 */
package jp.norrilor.hinakin.freehomeicons;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The rows of {@link AppSelector}: the widget's icon order in AppSelector.instancemap, each with the
 * app's icon and name, a check box for enable and a handle that starts a drag.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
    /**
     * Used only to find the icon and name for an entry's package.
     */
    private final ArrayList<IconList> iconlistarray;
    /**
     * Supplies the ItemTouchHelper that the handle starts drags on.
     */
    private final AppSelector appSelector;
    private final int appWidgetId;

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        CheckBox check;
        View handle;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.row_icon);
            name = view.findViewById(R.id.row_name);
            check = view.findViewById(R.id.row_check);
            handle = view.findViewById(R.id.row_handle);
        }
    }

    MyAdapter(ArrayList<IconList> iconlistarray, AppSelector appSelector, int appWidgetId) {
        this.iconlistarray = iconlistarray;
        this.appSelector = appSelector;
        this.appWidgetId = appWidgetId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.appselector_row, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // Entries move while rows stay bound, so the entry is looked up by the row's position now.
        holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int position = holder.getAbsoluteAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // The change goes straight into the shared entry, so the adapter has no save
                    // step of its own.
                    Objects.requireNonNull(AppSelector.instancemap.get(appWidgetId)).get(position).enable = isChecked;
                }
            }
        });
        holder.handle.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press starts a drag; returning false leaves the rest of the touch to
                // the handle's other handlers.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    appSelector.getItemTouchHelper().startDrag(holder);
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        IconOrderTable io = Objects.requireNonNull(AppSelector.instancemap.get(appWidgetId)).get(position);
        // Matched by package; when nothing matches, the row keeps the icon and name it already
        // had.
        for (IconList app : iconlistarray) {
            if (app.apppackage.equals(io.apppackage)) {
                holder.icon.setImageDrawable(app.icon);
                holder.name.setText(app.name);
            }
        }
        holder.check.setChecked(io.enable);
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list, so drags and sorts that reorder it need no separate
        // copy here.
        return Objects.requireNonNull(AppSelector.instancemap.get(appWidgetId)).size();
    }
}
