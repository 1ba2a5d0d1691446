/*
 * Adapts a list of Differentiator rows to a RecyclerView. getItemViewType maps each row's exact
 * class to its index among the keys of getViewHolderCreators(), onCreateViewHolder calls the
 * creator at that index, and onBindViewHolder hands the row and the shared listener to the holder.
 * setItems swaps in a copy of the new list and either redraws every row or, with useDiff,
 * dispatches the inserts, removals, moves and changes DiffUtil computes from the rows' own
 * comparisons. The creator map is read on the first getItemViewType call, which RecyclerView makes
 * before it creates a holder.
 */
package dosh.core.ui.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import dosh.core.ui.common.Differentiator;
import kotlin.jvm.functions.Function1;

/**
 * Shows each item with the holder that getViewHolderCreators() gives for the item's class. With
 * useDiff, a new list is applied as the changes its items' Differentiator finds; otherwise the
 * whole list is redrawn. Java, so Kotlin callers can use both items and getItems()/setItems().
 */
public abstract class GenericAdapter<T extends Differentiator, L extends GenericListener<T>>
        extends RecyclerView.Adapter<GenericViewHolder<T, L>> {

    protected final LayoutInflater layoutInflater;
    /**
     * Subclasses set this to true for per-row updates; while it is false, each setItems redraws
     * the whole list.
     */
    protected boolean useDiff = false;
    private final L listener;
    private List<T> items = new ArrayList<>();
    /**
     * Fixed order of the creator map's keys; a view type is an index into this list, so the order
     * must not change once it is built.
     */
    private List<Class<? extends T>> types;
    private Map<Class<? extends T>, Function1<ViewGroup, GenericViewHolder<? extends T, ?>>> creators;

    public GenericAdapter(@NonNull Context context, @NonNull L listener) {
        this.layoutInflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /** One creator for each item class the adapter shows; read once. */
    @NonNull
    public abstract Map<Class<? extends T>, Function1<ViewGroup, GenericViewHolder<? extends T, ?>>> getViewHolderCreators();

    @NonNull
    public List<T> getItems() {
        return items;
    }

    public void setItems(@NonNull List<T> newItems) {
        final List<T> old = items;
        // A copy, so later changes to the caller's list cannot reach items without a notify, and
        // the old list stays intact for the diff.
        final List<T> fresh = new ArrayList<>(newItems);
        items = fresh;
        if (!useDiff) {
            notifyDataSetChanged();
            return;
        }
        // The callback reads old and fresh rather than items, so it compares the two lists as they
        // stood at the swap; calculateDiff runs on the calling thread.
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override public int getOldListSize() { return old.size(); }
            @Override public int getNewListSize() { return fresh.size(); }
            @Override public boolean areItemsTheSame(int o, int n) { return old.get(o).areItemsTheSame(fresh.get(n)); }
            @Override public boolean areContentsTheSame(int o, int n) { return old.get(o).areContentsTheSame(fresh.get(n)); }
        }).dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (creators == null) {
            creators = getViewHolderCreators();
            types = new ArrayList<>(creators.keySet());
        }
        // The lookup uses the exact runtime class, so an instance of a subclass of a mapped class
        // finds no entry and throws.
        Class<?> type = items.get(position).getClass();
        int viewType = types.indexOf(type);
        if (viewType < 0) throw new IllegalStateException("No view holder for " + type.getName());
        return viewType;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public GenericViewHolder<T, L> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Relies on getItemViewType having filled creators and types; the unchecked cast assumes
        // each creator builds a holder for its own key class.
        return (GenericViewHolder<T, L>) creators.get(types.get(viewType)).invoke(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull GenericViewHolder<T, L> holder, int position) {
        holder.bind(items.get(position), listener);
    }

    @Override
    public void onViewRecycled(@NonNull GenericViewHolder<T, L> holder) {
        holder.recycle();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull GenericViewHolder<T, L> holder) {
        // A holder whose row was removed before it attached has NO_POSITION and gets no callback,
        // which avoids an out-of-range get.
        int position = holder.getBindingAdapterPosition();
        if (position != RecyclerView.NO_POSITION) holder.onViewAttachedToWindow(items.get(position));
    }
}
