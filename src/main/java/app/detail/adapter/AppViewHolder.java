/*
 * Caches the child views of one app row in a RecyclerView, so an adapter can fill them without
 * searching the view tree again. The constructor looks up each child once from the inflated item
 * view and keeps that view's context for loading resources.
 */
package app.detail.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.mediationtestsuite.R;

public class AppViewHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public TextView appName;
    public TextView appPackage;
    public ImageView platIcon;
    public TextView adnNum;
    public TextView adnStatus;
    public ImageView headerStatusBg;
    public Context context;

    public AppViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        context = itemView.getContext();

        // Any of these ids missing from the layout leaves its field null, and an adapter writing
        // to that field would fail.
        appName = itemView.findViewById(R.id.adts_app_name);
        appPackage = itemView.findViewById(R.id.adts_app_pkg);
        platIcon = itemView.findViewById(R.id.adts_app_plat);
        adnNum = itemView.findViewById(R.id.adts_adn_num);
        adnStatus = itemView.findViewById(R.id.adts_adn_status);
        headerStatusBg = itemView.findViewById(R.id.adts_home_header_status_bg);
    }
}
