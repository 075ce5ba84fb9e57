/*
 * Keeps a growing list of article JSON objects and shows each as a row with a title and a
 * thumbnail. Rows are appended only through add, which drops ids it has already accepted. When a
 * row is bound, its click listener is built from that row's own values. A tap first asks Ads for
 * an interstitial. Only when none was shown and Fandom.signed passes does it open ArticleList for
 * category rows or ViewArticle for all others, passing url, title and thumbUrl.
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

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdapterArticle extends RecyclerView.Adapter<AdapterArticle.ViewHolder>
{
    private final Context context;
    private final Ads ads;
    /**
     * Rows in display order; only add appends to it, and the position given to onBindViewHolder
     * indexes straight into it.
     */
    private JSONArray jarr;
    /**
     * Ids already accepted by add, grown in step with jarr; contains scans it linearly, so each
     * add costs time proportional to the rows loaded so far.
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

    public AdapterArticle(Context context, Ads ads)
    {
        this.context = context;
        this.jarr = new JSONArray();
        this.ads = ads;
        listid = new ArrayList<>();
        // When the context is not an Activity the cast fails and activity stays null, so clicks
        // still open screens but without the slide transition.
        try {
            activity = (Activity) context;
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_article, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position)
    {
        try {
            JSONObject jobj = jarr.getJSONObject(position);
            // an item without an id is not bound
            jobj.getString("id");
            // Title is optional and falls back to an empty string, which is also what the next
            // screen receives as its title extra.
            final String title = Json.has(jobj, "title") ? jobj.getString("title") : "";
            holder.title.setText(title);
            String thumbUrl = "";
            if (Json.has(jobj, "thumbnail"))
            {
                thumbUrl = jobj.getString("thumbnail");
                holder.thumb.setImageURI(thumbUrl);
            }
            // type and url are required: if either key is missing, getString throws, the catch
            // below logs it and no click listener is set in this binding.
            final String type = jobj.getString("type");
            final String url = jobj.getString("url");
            // Copied into a final local because the anonymous listener can only capture
            // effectively final variables, and thumbUrl is reassigned above.
            final String finalThumbUrl = thumbUrl;
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If an interstitial is shown, the tap is used up by the ad and the user must
                    // tap again to navigate.
                    if(!ads.showInterstitial() && Fandom.signed(context))
                    {
                        Intent it;
                        // Rows typed "category" open another ArticleList with the same extras;
                        // every other type opens ViewArticle.
                        if (StringUtils.equals(type, "category"))
                        {
                            it = new Intent(context, ArticleList.class);
                        }
                        else
                        {
                            it = new Intent(context, ViewArticle.class);
                        }
                        it.putExtra("url",url);
                        it.putExtra("title",title);
                        it.putExtra("thumbUrl", finalThumbUrl);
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
        // Null, empty and already-seen ids are dropped silently, so adding the same page of items
        // twice inserts nothing.
        if (id == null || id.isEmpty() || listid.contains(id))
        {
            return;
        }
        // ix is the old length, which is where the new row lands: with 3 rows the object goes to
        // index 3 and that slot is reported as inserted.
        int ix = jarr.length();
        jarr.put(jobj);
        notifyItemInserted(ix);
        listid.add(id);
    }
}
