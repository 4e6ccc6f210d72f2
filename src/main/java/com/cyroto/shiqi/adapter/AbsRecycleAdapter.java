/*
 * Backs a RecyclerView with a list of T, inflating the layout id that matches each view type and
 * leaving binding to subclasses through onBindView. Each mutator changes mDatas first and then
 * sends the matching notify call, so the shown rows stay in step with the list. Click and
 * long-click listeners share one list; a subclass wires a holder to them with setOnClickListener
 * or setOnLongClickListener, and each event reaches every registered listener with the holder's
 * current adapter position.
 */
package com.cyroto.shiqi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 抽象适配器
 */
public abstract class AbsRecycleAdapter<T> extends RecyclerView.Adapter<AbsRecycleAdapter.ViewHolder> {

  protected List<T> mDatas;
  protected List<OnItemClickListener> listeners;

  protected Context context;

  /**
   * Indexed by view type in onCreateViewHolder; RecyclerView's default view type is 0, so the
   * first id is used unless getItemViewType returns another index into this array.
   */
  private int[] layoutId;//布局文件ID

  private LayoutInflater inflater;

  public AbsRecycleAdapter(Context context, int... layoutId) {
    this.layoutId = layoutId;
    this.inflater = LayoutInflater.from(context);
    mDatas = new ArrayList<>();
    listeners = new ArrayList<>();
    this.context = context;
  }

  /**
   * 获取一个不可变的列表
   */
  public List<T> getList() {
    return Collections.unmodifiableList(mDatas);
  }

  /**
   * 获取指定数据项
   */
  public T getItem(int position) {
    return mDatas.get(position);
  }

  /**
   * 设置指定数据项
   */
  public void setItem(int position,T t){
    mDatas.set(position,t);
    notifyItemChanged(position);
  }

  /**
   * 移除指定位置上的数据项
   */
  public void remove(int position) {
    mDatas.remove(position);
    notifyItemRemoved(position);
    // Rebinds the rows from the removed position onward so the position each one was bound with
    // shifts down by one.
    notifyItemRangeChanged(position, mDatas.size());
  }

  /**
   * 移除指定数据项
   */
  public void remove(T t) {
    int position = mDatas.indexOf(t);
    remove(position);
  }

  /**
   * 在指定位置添加数据项
   */
  public void addData(int position, T t) {
    mDatas.add(position, t);
    notifyItemInserted(position);
  }

  /**
   * 设置数据项(将原先的数据项清空)
   */
  public void setDatas(List<T> list) {
    // A null list leaves the current data and rows as they are; otherwise the old rows are removed
    // and the new ones inserted as two separate notifications.
    if (list != null) {
      clear();
      addDatas(list);
    }
  }

  /**
   * 清空数据项
   */
  protected void clear() {
    // Size is read before clearing because afterwards it is 0 and no rows would be reported
    // removed.
    int size = mDatas.size();
    mDatas.clear();
    notifyItemRangeRemoved(0, size);
  }

  /**
   * 添加多项数据项
   */
  public void addDatas(List<T> list) {
    if (list != null) {
      // New items go after the old ones: with 3 items and a list of 2, rows 3 and 4 are reported
      // inserted.
      int position = mDatas.size();
      mDatas.addAll(list);
      notifyItemRangeInserted(position, list.size());
    }
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    onBindView(holder, mDatas.get(position), position);
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(inflater.inflate(layoutId[viewType], parent, false));
  }

  @Override
  public int getItemCount() {
    return mDatas.size();
  }

  public interface OnItemClickListener {
    public void onItemClick(View v, int position);
  }

  public static interface OnItemLongClickListener extends OnItemClickListener {
    public void onLongClick(View v, int position);
  }

  /**
   * 数据项绑定视图
   * @param holder 视图包含者
   * @param t 数据项
   * @param position 需要渲染到界面上的指定数据项位置
   */
  public abstract void onBindView(ViewHolder holder, T t, int position);

  /**
   * 设置单击事件监听器(会覆盖原有的监听器,如果想在原有基础上添加监听器，请调用{@link #addOnItemClickListener(OnItemClickListener)})
   */
  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    // Long-click listeners live in the same list, so this drops them too.
    listeners.clear();
    listeners.add(onItemClickListener);
  }

  /**
   * 添加一个单击事件监听器
   */
  public void addOnItemClickListener(OnItemClickListener onItemClickListener) {
    listeners.add(onItemClickListener);
  }

  /**
   * 移除一个单击视图事件监听器
   */
  public void removeOnItemClickListener(OnItemClickListener onItemClickListener) {
    listeners.remove(onItemClickListener);
  }

  public void clearAllOnItemClickListener() {
    listeners.clear();
  }

  /**
   * 给视图绑定一个单击事件监听器
   */
  protected void setOnClickListener(final ViewHolder viewHolder) {
    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        for (OnItemClickListener onItemClickListener : listeners) {
          // Position is read at click time, so it follows inserts and removals made after the row
          // was bound.
          onItemClickListener.onItemClick(viewHolder.itemView, viewHolder.getAdapterPosition());
        }
      }
    });
  }

  /**
   * 给视图绑定一个长按事件监听器
   */
  protected void setOnLongClickListener(final ViewHolder viewHolder) {
    viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        for (OnItemClickListener onItemClickListener : listeners) {
          // Plain click listeners are skipped; only those also implementing
          // OnItemLongClickListener hear long presses.
          if (onItemClickListener instanceof OnItemLongClickListener) {
            OnItemLongClickListener onItemLongClickListener = (OnItemLongClickListener) onItemClickListener;
            onItemLongClickListener.onLongClick(viewHolder.itemView, viewHolder.getAdapterPosition());
          }
        }
        // Returning true consumes the long press, so the click listener does not also fire for it,
        // even with no long-click listener registered.
        return true;
      }
    });
  }

  public static class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * Caches found views so findViewById runs once per found id per holder.
     */
    private Map<Integer, View> map = new ConcurrentHashMap<>();

    public ViewHolder(View itemView) {
      super(itemView);
    }

    /**
     * 通过viewId获取控件
     */
    public <E extends View> E getView(int id) {
      View view;
      if (map.containsKey(id)) {
        view = map.get(id);
      } else {
        // Misses are not cached, so an id absent from the layout is searched for on every call.
        view = itemView.findViewById(id);
        if (view != null) {
          map.put(id, view);
        }
      }
      // Unchecked cast: the caller's expected type decides E, and a mismatch throws
      // ClassCastException where the result is assigned.
      return (E) view;
    }
  }

}
