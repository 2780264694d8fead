/*
 * Feeds a ListView with one row per text asset name. Each row shows that file's contents, read
 * from app_data/text, and an image from app_data/img. The text and image lists are paired by
 * position, and rows with no image at their position get a random one. GuideDetailActivity builds
 * the adapter from two asset listings and hands it to an ad wrapper, which then calls getCount and
 * getView.
 */
package com.cyrono.guideforstreetfighter2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Random;

public class DetailAdapter extends BaseAdapter {

    /**
     * Keeps a row's child views in the row's tag, so a recycled row does not need findViewById
     * again.
     */
    static class ViewHolder {
        TextView txtGuide;
        ImageView imageview;

    }
    private List<String> listContent;
    private List<String> listImage;
    private LayoutInflater inflater;
    private Context ctx;

    public DetailAdapter(Context context, List<String> listCnt, List<String> listImg) {
        inflater = LayoutInflater.from(context);
        ctx = context;
        listContent = listCnt;
        listImage = listImg;
    }

    @Override
    public int getCount() {
        // The row count comes from the text list alone, so the image list may be shorter or longer
        // than it.
        return listContent.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the file name; a caller that needs the name must index
        // listContent.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_button, null);
            holder = new ViewHolder();
            holder.txtGuide = view.findViewById(R.id.txt_guide);
            holder.imageview = view.findViewById(R.id.imageview);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Every bind reopens and rereads the file from assets, so scrolling back to a row reads it
        // again; if the read fails, the row shows empty text.
        String guide = "";
        try {
            guide = readFromAssets(ctx, "app_data" + File.separator + "text" + File.separator + listContent.get(i));
        } catch (IOException e) {
            e.printStackTrace();
        }

        holder.txtGuide.setText(guide);
        // Example with 7 texts and 5 images: rows 0 to 4 use images 0 to 4, and rows 5 and 6 take
        // a random image, which can differ each time the row is rebound. An empty image list
        // clears the view instead.
        if(listImage.size()> i){
            holder.imageview.setImageDrawable(loadDrawableFromAssets(ctx, "app_data" + File.separator + "img" + File.separator + listImage.get(i)));
        }else if(listImage.isEmpty()){
            holder.imageview.setImageDrawable(null);
        }else{
            Random r = new Random();
            // Picks an index from 1 to size-2, skipping the first and last images. For example, 5
            // images give 1, 2 or 3. With two images or fewer, any of them.
            int randomIndex = listImage.size() > 2 ? r.nextInt(listImage.size()-2)+1 : r.nextInt(listImage.size());
            holder.imageview.setImageDrawable(loadDrawableFromAssets(ctx, "app_data" + File.separator + "img" + File.separator + listImage.get(randomIndex)));

        }



        return view;
    }

    /**
     * Appends "\n" after every line, so a file with content always comes back ending in a newline,
     * whatever line endings it used.
     */
    private String readFromAssets(Context context, String filename) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename), "UTF-8"));

        // do reading, usually loop until end of file reading
        StringBuilder sb = new StringBuilder();
        String mLine = reader.readLine();
        while (mLine != null) {
            sb.append(mLine); // process line
            sb.append("\n");
            mLine = reader.readLine();
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Returns null when the asset cannot be opened or decoded, and getView passes that straight to
     * setImageDrawable, leaving the image blank. The finally block closes the stream whether or
     * not decoding succeeded.
     */
    private Drawable loadDrawableFromAssets(Context context, String assetName) {
        InputStream inputStream = null;
        Drawable drawable = null;
        try {
            inputStream = context.getAssets().open(assetName);
            drawable = Drawable.createFromStream(inputStream, null);
        } catch (Exception e) {
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return drawable;
    }
}
