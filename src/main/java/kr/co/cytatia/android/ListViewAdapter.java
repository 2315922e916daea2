/*
 * Binds a list of string maps, keyed by BroadListActivity's constants, to rows that show a title,
 * a subtitle, a formatted price and a remote thumbnail. Tapping a row toggles its INDEX in the
 * static BroadListActivity.SELECT list. getView inflates a new row on every call and marks it
 * selected when SELECT already holds its INDEX. Because selection lives only in SELECT, rows
 * redrawn after scrolling still show the right state.
 */
package kr.co.cytatia.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    public ArrayList<HashMap<String, String>> data;
    String hosturl = "list-host.example";
    String AppTAG = "LISTAPP";
    HashMap<String, String> resultp = new HashMap<String, String>();

    public ListViewAdapter(Context context, ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        data = arraylist;
        // Universal Image Loader's singleton must be initialised with a configuration before
        // displayImage is called in getView.
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Declare Variables

        TextView sub;
        TextView title;
        TextView price;
        int a;
        ImageView thumb;
        // convertView is never reused, so each call inflates a fresh row from listview_item.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.listview_item, parent, false);

        resultp = data.get(position);

        title = itemView.findViewById(R.id.ProductTitle);
        sub = itemView.findViewById(R.id.ProductSub);
        price = itemView.findViewById(R.id.ProductPrice);
        thumb = itemView.findViewById(R.id.ProductThumb);

        title.setText(resultp.get(BroadListActivity.TITLE));
        sub.setText(resultp.get(BroadListActivity.SUB));
        // PRICE must parse as a long, for example "12000" becomes "12,000원" with the default
        // locale's grouping. A null or non-numeric value throws NumberFormatException.
        price.setText(String.format("%,d", Long.parseLong(resultp.get(BroadListActivity.PRICE)))+"원");
        imageLoader.displayImage("https://"+this.hosturl+"/tv/" +resultp.get(BroadListActivity.THUMB), thumb);
        // Only the selected image is set here; rows whose INDEX is absent keep the image from the
        // layout.
        for(a=0;a<BroadListActivity.SELECT.size();a++){
            if(BroadListActivity.SELECT.get(a).equals(resultp.get(BroadListActivity.INDEX))){
                ImageView btnSelect = itemView.findViewById(R.id.BtnSelect);
                btnSelect.setImageResource(R.drawable.broad_btn_select);
            }
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is re-read at click time because the shared resultp field has since
                // been overwritten by later getView calls.
                resultp = data.get(position);
                ImageView btnSelect = view.findViewById(R.id.BtnSelect);
                Drawable btnImg = btnSelect.getDrawable();
                // idx ends at the last match. Since idx is an int, remove(idx) removes by
                // position, not by value.
                int chk=0, a, idx=0;
                for(a=0;a<BroadListActivity.SELECT.size();a++){
                    if(BroadListActivity.SELECT.get(a).equals(resultp.get(BroadListActivity.INDEX))){
                        chk=1;
                        idx=a;
                    }
                }
                if(chk!=0){
                    BroadListActivity.SELECT.remove(idx);
                    btnSelect.setImageResource(R.drawable.broad_btn_unselect);

                }else {
                    BroadListActivity.SELECT.add(resultp.get(BroadListActivity.INDEX));
                    btnSelect.setImageResource(R.drawable.broad_btn_select);
                }
            }
        });
        return itemView;
    }
    /**
     * On Lollipop and later, Context.getDrawable replaces the one-argument Resources.getDrawable,
     * which is deprecated.
     */
    public Drawable GetDrawable(Context ctx, int DrawId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ctx.getDrawable(DrawId);
        } else {
            return ctx.getResources().getDrawable(DrawId);
        }

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
