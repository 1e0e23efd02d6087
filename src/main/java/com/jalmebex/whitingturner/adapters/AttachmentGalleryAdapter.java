/*
 * Supplies image cells for a grid of attachments. Each cell is an ImageView that fills the column
 * width at 200 pixels high, and it is reused when the grid passes one back. Picasso fills the cell
 * from the attachment's local file when a local path is set; otherwise it loads the remote file
 * address and shows a placeholder until the image arrives. getThumb returns the remote file
 * address for a position.
 */
package com.jalmebex.whitingturner.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.model.Attachment;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentGalleryAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The constructor replaces this default with the caller's list itself rather than a copy.
     */
    private List<Attachment> mThumbIds = new ArrayList<>();

    public AttachmentGalleryAdapter(Context c, List<Attachment> data) {
        mContext = c;
        this.mThumbIds = data;
    }

    public int getCount() {
        return mThumbIds.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public String getThumb(int pos)
    {
        return mThumbIds.get(pos).getFile();
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;

        if (convertView == null) {
            imageView = new ImageView(mContext);

            // The height of 200 is in pixels, not dp, so the cell's physical height varies with
            // screen density.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));  //width - height
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setAdjustViewBounds(true);
        } else {
            imageView = (ImageView) convertView;
        }

        // When local_url is set but the file is missing, neither branch loads anything. The remote
        // file is used only when local_url is null.
        if(mThumbIds.get(position).getLocal_url() != null)
        {
            File image = new File(mThumbIds.get(position).getLocal_url());
            if (image.exists()) {
                // Picasso decodes the file off the UI thread, scaled down to the cell, and cancels
                // a remote load still pending for this recycled cell.
                Picasso.with(mContext).load(image).fit().centerCrop().into(imageView);
                Log.i("IMAGEN DESDE LOCAL", "IMAGEN LOCAL");
            }
        }
        else
        {
            Picasso.with(mContext).load(mThumbIds.get(position).getFile()).placeholder(R.drawable.placeholder).into(imageView);
        }


        return imageView;
    }


}
