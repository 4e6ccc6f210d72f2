/*
 * Backs a photo-picker grid with one cell per local image path in listdata plus a trailing add
 * cell. Decoded images are cached by position in a three-slot Bitmap array. getView decodes a path
 * through Util.getPathBitmap the first time that position is shown and reuses the cached bitmap
 * after that. Delete taps go to HandleDelBtnListener, and the owner calls setBitmaps with the
 * removed position so the cache shifts in step with the list.
 */
package com.cyroto.shiqi.forum.plus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyroto.shiqi.R;
import com.cyroto.shiqi.util.Util;
import com.cyroto.shiqi.weight.SquareImageView;

import java.io.FileNotFoundException;
import java.util.List;

public class JiaChiGridViewAdapter extends BaseAdapter {
    List<String> listdata;
    Util util;
    // 图片封装为一个数组
    Bitmap[] bitmaps;
    Context context;
    int width;

    public JiaChiGridViewAdapter(Context context, List<String> listdata,int width) {
        this.context = context;
        // Only three slots exist, so cached positions run from 0 to 2, and each slot index has to
        // match the path's index in listdata.
        bitmaps=new Bitmap[3];
        this.listdata = listdata;
        util=new Util(context);
        this.width=width;
    }

    @Override
    public int getCount() {
        // The extra slot is the add cell: with two paths, positions 0 and 1 show photos and
        // position 2 shows the add image.
        return listdata.size() + 1; // 比此时的实际的长度大1
    }


    @Override
    public Object getItem(int position) {
        return listdata.size() == 0 ? null : listdata.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    int index = -1;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder=null;
        // Nothing in this class changes index, so every position from 0 up takes the inflate
        // branch and gets a fresh view and Holder.
        if (position != index) {
            if (position>index) {
                holder=new Holder();
                convertView= LayoutInflater.from(context).inflate(R.layout.gridview_item_layout,null);
                holder.photo_imgview= (SquareImageView) convertView.findViewById(R.id.image);
                holder.delView= (ImageView) convertView.findViewById(R.id.del_view);
                convertView.setTag(holder);
            }else{
                holder= (Holder) convertView.getTag();
            }
        }else{
             holder= (Holder) convertView.getTag();
        }

        holder.photo_imgview.setImageResource(R.drawable.default_image);
        // The listener has to be set through setHandleDelBtnListener before a delete tap, because
        // the click calls it directly with the bound position.
        holder.delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleDelBtnListener.doDel(position);
            }
        });

        if (listdata.size() > 0) {
            if (position == listdata.size()) {
                holder.photo_imgview.setImageResource(R.drawable.add_iamge);
            } else {
                //先从bitmaps数组中取，再取不到，就从本地获取
                if (bitmaps[position]==null){
                    try {
                        bitmaps[position]=util.getPathBitmap(listdata.get(position),width,width);
                        holder.photo_imgview.setImageBitmap(bitmaps[position]);
                    } catch (FileNotFoundException e) {
                        // A missing file is only logged. The cell keeps the default image and the
                        // slot stays null, so the next bind tries to decode the file again.
                        e.printStackTrace();
                    }
                }else{
                    holder.photo_imgview.setImageBitmap(bitmaps[position]);
                }
                holder.delView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.photo_imgview.setImageResource(R.drawable.add_iamge);
        }
        return convertView;
    }

    public Bitmap[] getBitmaps() {
        return bitmaps;
    }

    /**
     * Closes the gap left by deleting the photo at pos. For example, pos 0 turns [a, b, c] into
     * [b, c, null] and pos 1 turns it into [a, c, null]; any other pos only clears slot 2.
     */
    public void setBitmaps(int pos) {
        if (pos==0){
            bitmaps[0]=bitmaps[1];
            bitmaps[1]=bitmaps[2];
            bitmaps[2]=null;
        }else if(pos==1){
            bitmaps[1]=bitmaps[2];
            bitmaps[2]=null;
        }else{
            bitmaps[2]=null;
        }
    }

    class Holder{
        public SquareImageView photo_imgview;
        public ImageView delView;
    }
    public interface HandleDelBtnListener{
        void doDel(int pos);
    }
    HandleDelBtnListener handleDelBtnListener;
    public void setHandleDelBtnListener(HandleDelBtnListener listener){
        this.handleDelBtnListener=listener;
    }
}
