/*
 * Shows a welcome screen of eight icon images fetched from a remote host and wires each one to an
 * action. After the layout is inflated, onViewCreated looks up each icon, starts a Glide load for
 * it, then attaches a click listener. Seven icons open a fixed web address in whatever app handles
 * it, and the share icon sends a fixed store link as plain text through a system chooser. The
 * fragment keeps no fields; all state lives in the views and listeners created per view.
 */
package com.cyroria.viewersfans;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class BienvenidosFragment extends Fragment {



    /**
     * The framework recreates fragments by reflection after configuration changes or process
     * death, so a public no-argument constructor must exist and do nothing that needs arguments.
     */
    public BienvenidosFragment() {
        // Required empty public constructor
    }


    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself; attaching here too would add it twice.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bienvenidos, container, false);
    }

    /**
     * Runs after onCreateView returns, so findViewById searches the freshly inflated layout; every
     * id used below must exist in fragment_bienvenidos, otherwise the later setOnClickListener
     * call on a null view throws NullPointerException.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ImageView twitch = view.findViewById(R.id.twitch);
        // Glide.with(this) ties the request to this fragment's lifecycle, so loads pause or cancel
        // when the fragment stops or is destroyed. IMMEDIATE asks Glide to run these loads first,
        // and AUTOMATIC lets Glide pick which form of the image to keep on disk based on where it
        // came from, so later visits can skip the network.
        Glide.with(this)
                .load("http://www.images-host.example/amongus/imagenes/twitch.webp")
                .apply(RequestOptions.priorityOf(Priority.IMMEDIATE))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .into(twitch);

        ImageView youtube= view.findViewById(R.id.youtube);
        Glide.with(this)
                .load("http://www.images-host.example/amongus/imagenes/youtube.webp")
                .apply(RequestOptions.priorityOf(Priority.IMMEDIATE))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .into(youtube);

        ImageView discord= view.findViewById(R.id.discord);
        Glide.with(this)
                .load("http://www.images-host.example/amongus/imagenes/discord.webp")
                .apply(RequestOptions.priorityOf(Priority.IMMEDIATE))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .into(discord);

        ImageView tiktok= view.findViewById(R.id.tiktok);
        Glide.with(this)
                .load("http://www.images-host.example/amongus/imagenes/tiktok.webp")
                .apply(RequestOptions.priorityOf(Priority.IMMEDIATE))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .into(tiktok);

        ImageView twitter= view.findViewById(R.id.twitter);
        Glide.with(this)
                .load("http://www.images-host.example/amongus/imagenes/twitter.webp")
                .apply(RequestOptions.priorityOf(Priority.IMMEDIATE))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .into(twitter);

        ImageView facebook= view.findViewById(R.id.facebook);
        Glide.with(this)
                .load("http://www.images-host.example/amongus/imagenes/facebook.webp")
                .apply(RequestOptions.priorityOf(Priority.IMMEDIATE))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .into(facebook);

        ImageView ins= view.findViewById(R.id.ins);
        Glide.with(this)
                .load("http://www.images-host.example/amongus/imagenes/instagram.webp")
                .apply(RequestOptions.priorityOf(Priority.IMMEDIATE))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .into(ins);

        ImageView share= view.findViewById(R.id.share);
        Glide.with(this)
                .load("http://www.images-host.example/amongus/imagenes/share.webp")
                .apply(RequestOptions.priorityOf(Priority.IMMEDIATE))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                .into(share);

        // Listeners are set after the loads are queued; clicks work even before or without the
        // image arriving, since the ImageView exists either way.
        twitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uri.parse does not check the address; a bad string only shows up when the intent
                // is resolved.
                Uri uri = Uri.parse("https://www.twitch.tv/samplecreator");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                // ACTION_VIEW with an https URI lets the system pick a browser or a matching
                // installed app; startActivity throws ActivityNotFoundException when nothing can
                // handle it.
                startActivity(i);
            }
        });

        youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://www.youtube.com/channel/UC_sampleChannelId000000");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://www.facebook.com/SampleCreator/");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });

        ins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://www.instagram.com/samplecreator/");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });

        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://twitter.com/SampleCreator");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });

        discord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://discord.gg/sampleInvite");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });

        tiktok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://www.tiktok.com/@samplecreator?");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SEND with type text/plain lets any app that accepts plain text receive
                // the link.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.sampleguide");

                // createChooser always shows the picker, titled from the compartirapp string
                // resource, instead of reusing a default app the user may have set.
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.compartirapp)));
            }
        });

    }
}
