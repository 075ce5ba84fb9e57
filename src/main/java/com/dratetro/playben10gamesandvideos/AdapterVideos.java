/*
 * Keeps a growing list of video JSON objects and shows each as a row with a title and a thumbnail.
 * New items arrive through add, which drops ids it has already seen. Binding reads the row's
 * videoId and attaches a click listener. That listener shows an interstitial if one is due, and
 * otherwise, when Fandom.signed passes, opens VideoPlayer for that video.
 */
package com.dratetro.playben10gamesandvideos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterVideos extends RecyclerView.Adapter<AdapterVideos.ViewHolder>
{
    private final Context context;
    private final Ads ads;
    private JSONArray jarr;
    /**
     * Ids already accepted by add; kept in step with jarr and searched linearly on every add.
     */
    private final ArrayList<String> listid;
    private Activity activity;

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        private final RelativeLayout root;
        private final SimpleDraweeView thumb;
        private final TextView title;

        private ViewHolder(View v) {
            super(v);
            root = v.findViewById(R.id.root);
            thumb = v.findViewById(R.id.thumb);
            title = v.findViewById(R.id.title);
        }
    }

    public AdapterVideos(Context context, Ads ads)
    {
        this.context = context;
        this.jarr = new JSONArray();
        this.ads = ads;
        listid = new ArrayList<>();
        try {
            // A non-Activity context leaves activity null; screens still open, just without the
            // slide transition.
            activity = (Activity) context;
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_videos, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position)
    {
        try {
            JSONObject jobj = jarr.getJSONObject(position);
            // videoId is required: a missing key throws, the catch logs it and this binding sets
            // no click listener.
            final String videoId = jobj.getString("videoId");
            final String title = Json.has(jobj, "title") ? jobj.getString("title") : "";
            holder.title.setText(title);
            // The thumbnail key here is "thumbUrl"; without it the image view is not touched in
            // this binding.
            if (Json.has(jobj, "thumbUrl"))
            {
                String thumbUrl = jobj.getString("thumbUrl");
                holder.thumb.setImageURI(thumbUrl);
            }
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Navigation needs both no interstitial shown for this tap and a true result
                    // from Fandom.signed.
                    if(!ads.showInterstitial() && Fandom.signed(context))
                    {
                        // Only the videoId extra is passed; VideoPlayer receives no title or
                        // thumbnail.
                        Intent it = new Intent(context, VideoPlayer.class);
                        it.putExtra("videoId", videoId);
                        context.startActivity(it);
                        if (activity != null)
                        {
                            activity.overridePendingTransition(R.anim.from_right, R.anim.to_left);
                        }
                    }
                }
            });
        }
        catch (JSONException je)
        {
            je.printStackTrace();
        }
    }

    @Override
    public int getItemCount()
    {
        return jarr.length();
    }

    public void add(JSONObject jobj, String id)
    {
        // Null, empty and duplicate ids are ignored, so repeated results never create a second
        // row.
        if (id == null || id.isEmpty() || listid.contains(id))
        {
            return;
        }
        // The old length is the new row's index: with 5 rows the object lands at index 5 and that
        // slot is announced.
        int ix = jarr.length();
        jarr.put(jobj);
        notifyItemInserted(ix);
        listid.add(id);
    }
}
