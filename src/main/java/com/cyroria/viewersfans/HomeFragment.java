/*
 * Shows up to two active promotions from Firestore as a grid and sends the user to a tapped
 * streamer's Twitch page for a one-hour support window, which earns viewer points. A tap follows a
 * chain of calls: the network time fetched at bind time goes to comprobartieempo, which reads the
 * user's stored end time into traerhora. tiempocanal then compares the two and shows a dialog, and
 * may show an interstitial ad, before it opens the channel and starts the countdown in tiempo.
 * Many fields (idpromo, apoyo, enviados, traerhora, tiempofinalhoras, interstitialAd,
 * temporizador, tiemporestante) are shared scratch state that these callbacks overwrite. The
 * lifecycle methods start and stop the adapter's listener, register and unregister the
 * connectivity receiver, and cancel the countdown whenever the fragment resumes.
 */
package com.cyroria.viewersfans;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Implements the connectivity listener so that onNetworkConnectionChanged is called once onResume
 * registers this instance with MyApp.
 */
public class HomeFragment extends Fragment implements ConnectivityReceiver.ConnectivyReciverListener{

    private RecyclerView recyclerView;
    /**
     * Created in onViewCreated, before onStart calls startListening on it; onStart, onStop and the
     * query's success callback all depend on it being non-null by then.
     */
    private FirestoreRecyclerAdapter adapter;
    private SharedPreferences ShareViewers;

    private LinearLayout progreso_viewers;
    private LinearLayout vacio;
    private TextView vamos;
    /**
     * Grid column count; it stays 1 until the admin document supplies a value, and it is read when
     * the grid's layout manager is first built.
     */
    private int numeroportadahome = 1;

    private FirebaseAuth mAuth;

    /**
     * Overwritten on every bind and every tap, so it holds the id of whichever row touched it
     * last; the tap handler re-reads it from the tapped holder.
     */
    private String idpromo;

    /**
     * Goal count (finalizar) and sent count (enviados) of a promo; like idpromo, they are
     * rewritten per bind and per tap.
     */
    private int apoyo;
    private int enviados;

    private InterstitialAd interstitialAd;
    private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static final String TAG = "MyActivity";

    private String veractivo = "activo";

    private String userID;

    /**
     * Static, so it is true while any instance of this fragment is between onResume and onPause;
     * it gates every redirect to the offline screen.
     */
    private static boolean foreground =false;

    private FirebaseFirestore mFirestore;

    private DocumentReference documentReferenceAdmin;
    private ListenerRegistration listenerRegistrationAdmin;
    private DocumentReference documentReferencePromo;

    /**
     * Parsed dates and their millisecond values used by tiempocanal to compute tiempototal, the
     * stored end time minus the network time.
     */
    private Date oldDate;
    private Date newDate;
    private Long oldLong;
    private Long NewLong;
    private Long tiempototal;

    private String nombresttreeaming;

    /**
     * Request code for launching the Twitch page; onActivityResult cancels the countdown for any
     * other code.
     */
    private static final int apkBack = 1;
    /**
     * The user's "unahora" end time as read by comprobartieempo; tiempocanal reads it right after
     * it is set.
     */
    private String traerhora;
    /**
     * Holds the pending write of the new end time; nothing waits on it or checks its result.
     */
    private Task<Void> documentReferencetiempo;
    /**
     * Formatted end time one hour after rawDate; if rawDate fails to parse, it keeps its earlier
     * value (null if never set), and that value is what gets written.
     */
    private String tiempofinalhoras;
    private DocumentReference documentReference;

    /**
     * Running one-hour countdown; it is null until tiempo first runs.
     */
    private CountDownTimer temporizador = null;
    /**
     * Remaining countdown in milliseconds (3600000 ms is one hour). Each tick updates it, so a
     * countdown restarted after a cancel resumes from the last tick; for example, a countdown
     * cancelled with 1,500,000 ms left restarts at 1,500,000. onFinish resets it to one hour.
     */
    private long tiemporestante = 3600000;
    private ConnectivityReceiver broadcastReceiver;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        recyclerView = view.findViewById(R.id.recyclerview_id);
        mFirestore = FirebaseFirestore.getInstance();
        // Runs before onResume of this instance, so it redirects only if the static foreground
        // flag is already true.
        checkInternetConecction();
        vacio = view.findViewById(R.id.vacio);

        progreso_viewers = view.findViewById(R.id.progreso_viewers);

        mAuth = FirebaseAuth.getInstance();

        // Requires a signed-in user; getCurrentUser() returns null when nobody is signed in, and
        // calling getUid on it would throw.
        userID = mAuth.getCurrentUser().getUid();

        vamos = view.findViewById(R.id.vamos);
        vamos.setVisibility(View.INVISIBLE); // Invisibilidad para ocultar el TextView

        // Live listener on one admin document that sets the grid's column count; it is removed in
        // onDestroyView.
        documentReferenceAdmin = mFirestore.collection("admin").document("O8KAZ23NyZEHpBgZXDKT");
        // columnas de la portada
        listenerRegistrationAdmin = documentReferenceAdmin.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                if (error == null){
                    if (value != null && value.exists()){

                        // Expects a numeric "numeroportadahome" field; if the field is missing,
                        // getLong returns null and intValue throws.
                        numeroportadahome = value.getLong("numeroportadahome").intValue();
                        // Before the query succeeds there is no layout manager yet, so the value
                        // is only stored and is picked up when the GridLayoutManager is built.
                        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(numeroportadahome);
                        }

                    }

                }
            }
        });

        // Preloads an interstitial so one may be ready by the time the user taps a promotion.
        loadAd();

        // Matches promos whose "activo" field equals "activo", keeps at most two, and orders them
        // by "creado" from oldest to newest.
        Query query =mFirestore.collection("promo")
                .whereEqualTo("activo", "activo")
                .limit(2)
                .orderBy("creado", Query.Direction.ASCENDING);

        // FirebaseUI maps each matching document onto the home model and keeps the adapter's rows
        // in sync while it is listening.
        FirestoreRecyclerOptions<home> options =
                new FirestoreRecyclerOptions.Builder<home>()

                        .setQuery(query, home.class)
                        .build();

        // A one-shot read that only decides whether to show the grid or the empty view; the rows
        // themselves come from the adapter's own listener started in onStart.
        query.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                // Firestore delivers this callback on the main thread after onViewCreated has
                // returned, so adapter is already assigned when it is attached to the grid here.
                if (queryDocumentSnapshots!=null){

                    if (queryDocumentSnapshots.size() > 0){

                         recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setHasFixedSize(true);
                        // Uses whatever column count the admin listener has delivered so far;
                        // later changes go through setSpanCount.
                        RecyclerView.LayoutManager layoutManager=new GridLayoutManager(getActivity(), numeroportadahome);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                        //se desaparece el cargador
                        progreso_viewers.setVisibility(View.GONE);
                        vamos.setVisibility(View.VISIBLE);
                    }else{
                        // No active promotion matched: the empty view replaces the loading
                        // indicator, and the grid and the prompt stay hidden.
                        vacio.setVisibility(View.VISIBLE);
                        progreso_viewers.setVisibility(View.GONE);
                    }

                }

            }
        });

        adapter = new FirestoreRecyclerAdapter<home, PromoViewHolder>(options) {
            @NonNull
            @Override
            public PromoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listadohome, parent, false);
                return new PromoViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(@NonNull final PromoViewHolder holder, final int position, @NonNull final home model) {

                // Looks up the document by the holder's current adapter position to get its id,
                // which the model object does not carry.
                DocumentSnapshot snapshot = getSnapshots().getSnapshot(holder.getAdapterPosition());
                idpromo = snapshot.getId();

                holder.nombre.setText(model.getNombre());
                holder.juego.setText(model.getJuego());
                Glide.with(requireContext()).load(model.getIcono()).into(holder.avatar);

                apoyo=model.getFinalizar();
                enviados=model.getEnviados();

                // The progress bar's maximum is the promo's goal and its progress is the count
                // sent so far.
                holder.progresoviewers.setMax(apoyo);
                holder.progresoviewers.setProgress(enviados);

                //cambia color progressbar
                if (apoyo - enviados < 2){
                    holder.progresoviewers.setProgressTintList(ColorStateList.valueOf(Color.YELLOW));
                }else{
                    holder.progresoviewers.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                }

                // Fetches network time in UTC on every bind. The click listener is attached only
                // after the time arrives, so a row cannot be tapped before then. The time used on
                // a tap is the one fetched at bind time.
                SNTPClient.getDate(TimeZone.getTimeZone("UTC+00"), new SNTPClient.Listener() {
                    @Override
                    public void onTimeReceived(final String rawDate) {

                        // Posts to the main looper so that setting the listener runs on the UI
                        // thread, whichever thread delivers the time.
                        Handler handler =  new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                holder.view_contenedor.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // Re-reads the id and counts from the tapped holder
                                        // because later binds may have overwritten the shared
                                        // fields.
                                        DocumentSnapshot snapshot = getSnapshots().getSnapshot(holder.getAdapterPosition());
                                        idpromo = snapshot.getId();

                                        nombresttreeaming=model.getNombre();

                                        apoyo=model.getFinalizar();
                                        enviados=model.getEnviados();

                                        // A promo that has reached its goal is switched to
                                        // "inactivo" and nothing else happens. For example, with
                                        // finalizar 5 and enviados 5 it no longer matches the
                                        // query, so the live adapter drops it.
                                        if (enviados >= apoyo){
                                            documentReferencePromo = mFirestore.collection("promo").document(idpromo);
                                            documentReferencePromo.update("activo", "inactivo");
                                            return;

                                        }

                                        // Hands the bind-time network time, the streamer name and
                                        // the promo id on to the check of the user's running
                                        // window.
                                        comprobartieempo(rawDate, nombresttreeaming, idpromo);

                                    }
                                });

                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        // If the network time cannot be fetched, the offline screen opens, but
                        // only while the fragment is attached to an activity.
                        if(getActivity() != null){
                            startActivity(new Intent(getActivity(), offline.class));
                        }

                    }
                });

            }

        };

    }

    /**
     * Reads the user's document once and, only if it exists, stores "unahora" in traerhora and
     * continues to tiempocanal. If the document is missing or the read fails, the tap has no
     * visible effect.
     */
    private void comprobartieempo(final String rawDate, final String nombresttreeaming, final String idpromo) {

        documentReference = mFirestore.collection("users").document(userID);


        documentReference.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot snapshot) {

                if (snapshot.exists()){


                    // getString returns null when the field is absent; tiempocanal treats that as
                    // having no running window.
                    traerhora = snapshot.getString("unahora");

                    tiempocanal(rawDate, nombresttreeaming, idpromo);

                }

            }
        });


    }

    /**
     * Sends the user to the offline screen when there is no connection and the fragment is in the
     * foreground.
     */
    private void checkInternetConecction() {
        if (!ConnectivityReceiver.isConnected() && foreground) {
            changeActivity();
        }

    }

    /**
     * Loads an interstitial asynchronously. interstitialAd is set only once loading succeeds, and
     * these callbacks clear it after it is dismissed or fails to show, so a shown ad is never
     * reused. tiempocanal later replaces this content callback with its own.
     */
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(requireContext(), AD_UNIT_ID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.i(TAG, "onAdLoaded");
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                interstitialAd = null;
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                interstitialAd = null;
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                Log.d("TAG", "The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, loadAdError.getMessage());
                        interstitialAd = null;
                    }
                });
    }

    private void tiempocanal(final String rawDate, final String nombresttreeaming, final String idpromo) {
        // tiempo restante hasta la hora guardada (negativo si ya paso)
        if (traerhora != null) {
            // Both traerhora and rawDate must match this pattern, and the new end time is written
            // back in the same pattern, so each parse in this flow uses the format that the writes
            // produce.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss", Locale.getDefault());
            try {
                oldDate = dateFormat.parse(traerhora);
                newDate = dateFormat.parse(rawDate);
                oldLong = oldDate.getTime();
                NewLong = newDate.getTime();
                // For example, if the stored end time is 20 minutes after rawDate, tiempototal is
                // 1,200,000 ms, which is positive, so the "already supporting" dialog is shown.
                tiempototal = oldLong - NewLong;
            } catch (ParseException e) {
                e.printStackTrace();
                tiempototal = -1L; // hora ilegible: como si ya hubiera pasado
            }
        }

        // A missing end time, an unreadable end time, or one that has already passed opens a new
        // one-hour window; otherwise the user is told to go back to the channel they are already
        // supporting.
        if (traerhora == null || tiempototal < 0) {

            // setCancelable(false) means only the two buttons can close the dialog.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.requireContext());
            dialogBuilder.setMessage("Hola, Gracias por ir a apoyar a: " + nombresttreeaming + ", No olvides apoyarlo por 1 hora, para que asi ganes el máximo de Viewers Points y muy pronto puedas ser tú el promocionado (La app te notificara cuando hayas ganado tus Viewers Points, así que disfruta del directo)").setCancelable(false).setTitle("¡¡¡Apoyalo por 1 hora!!!")
                    .setPositiveButton("ENTENDIDO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The new load finishes later, so the check below sees only an ad
                            // loaded by an earlier call.
                            loadAd();

                            // With an ad ready, the end-time write, the channel launch, the
                            // countdown and the count increment all wait until the ad is dismissed
                            // or fails to show.
                            if (interstitialAd != null) {
                                Activity activityContext = requireActivity();
                                interstitialAd.show(activityContext);
                                // Replaces the callback installed by loadAd, so dismissing this ad
                                // runs the launch steps below instead of only clearing the field.
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                                    @Override
                                    public void onAdDismissedFullScreenContent() {

                                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss", Locale.getDefault());
                                        Long tiempofinal;

                                        try {
                                            Date date = dateFormat.parse(rawDate);
                                            Long tiempoactual = date.getTime();
                                            // The end of the window is rawDate plus 3600000 ms,
                                            // one hour later, formatted back with the same pattern
                                            // so tiempocanal can parse it on a later tap.
                                            tiempofinal = tiempoactual + 3600000;
                                            tiempofinalhoras = dateFormat.format(tiempofinal);

                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                        Map<String, Object> documentUpdateTiempo = new HashMap<>();
                                        // Writes the end time that a later tap compares against in
                                        // tiempocanal.
                                        documentUpdateTiempo.put("unahora", tiempofinalhoras);
                                        documentReferencetiempo = mFirestore.collection("users").document(userID).update(documentUpdateTiempo);

                                        //aqui va el intent
                                        Uri twitch = Uri.parse("https://www.twitch.tv/" + nombresttreeaming);

                                        Intent twitchintent = new Intent(Intent.ACTION_VIEW, twitch);

                                        // Launched with request code apkBack, so the result
                                        // reaches onActivityResult, which may cancel the
                                        // countdown.
                                        startActivityForResult(twitchintent, apkBack);

                                        if (getActivity() != null) {
                                            // Starts or resumes the countdown only while the
                                            // fragment is attached, since tiempo posts the
                                            // notification through the activity.
                                            tiempo(nombresttreeaming);
                                        }

                                        // Stores the channel name so the "already supporting"
                                        // branch can reopen the same channel later.
                                        ShareViewers = requireContext().getSharedPreferences("nombrecanalpromo", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = ShareViewers.edit();
                                        editor.putString("viewerspromo",  nombresttreeaming);
                                        editor.apply();

                                        // Clears the used ad and preloads the next one.
                                        interstitialAd = null;
                                        loadAd();

                                        //le suma el viewrs
                                        documentReferencePromo = mFirestore.collection("promo").document(idpromo);
                                        // FieldValue.increment adds one on the server, so
                                        // increments from different users are not lost to
                                        // read-modify-write races.
                                        documentReferencePromo.update("enviados", FieldValue.increment(1));

                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // A failure to show is handled like a dismissal, so the
                                        // user still reaches the channel.
                                        onAdDismissedFullScreenContent();
                                    }

                                });

                            } else {

                                // No ad is ready, so the same steps as the dismissal callback run
                                // immediately.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy, HH:mm:ss", Locale.getDefault());
                                Long tiempofinal;
                                try {
                                    Date date = dateFormat.parse(rawDate);
                                    Long tiempoactual = date.getTime();
                                    tiempofinal = tiempoactual + 3600000;
                                    tiempofinalhoras = dateFormat.format(tiempofinal);

                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                Map<String, Object> documentUpdateTiempo = new HashMap<>();
                                documentUpdateTiempo.put("unahora", tiempofinalhoras);
                                documentReferencetiempo = mFirestore.collection("users").document(userID).update(documentUpdateTiempo);

                                //aqui va el intent
                                Uri twitch = Uri.parse("https://www.twitch.tv/" + nombresttreeaming);

                                Intent twitchintent = new Intent(Intent.ACTION_VIEW, twitch);

                                startActivityForResult(twitchintent, apkBack);

                                if (getActivity() != null) {
                                    tiempo(nombresttreeaming);
                                }

                                ShareViewers = requireContext().getSharedPreferences("nombrecanalpromo", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = ShareViewers.edit();
                                editor.putString("viewerspromo",  nombresttreeaming);
                                editor.apply();

                                interstitialAd = null;
                                loadAd();

                                //le suma el viewrs
                                documentReferencePromo = mFirestore.collection("promo").document(idpromo);
                                documentReferencePromo.update("enviados", FieldValue.increment(1));

                            }

                        }
                    }).setNegativeButton("x", new DialogInterface.OnClickListener() {
                        // Closing with "x" writes nothing and opens nothing.
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });
            AlertDialog alert = dialogBuilder.create();
            alert.show();

        } else {

            // The stored window is still running: the user can only reopen the saved channel, and
            // neither the end time nor the promo's count changes.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.requireContext());
            dialogBuilder.setMessage("Hola, ya estás apoyando otro canal, te aconsejamos volver y seguir apoyándolo para que ganes todos los Viewers Points (vuelve nuevamente en 1 hora)").setCancelable(false).setTitle("Opppss !!")
                    .setPositiveButton("SEGUIR APOYANDO", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            // The same ad handling as the first dialog, except that no Firestore
                            // write follows.
                            loadAd();
                            if (interstitialAd != null) {

                                Activity activityContext = requireActivity();
                                interstitialAd.show(activityContext);
                                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                                    @Override
                                    public void onAdDismissedFullScreenContent() {

                                        ShareViewers = requireContext().getSharedPreferences("nombrecanalpromo", Context.MODE_PRIVATE);
                                        // Falls back to a fixed name when no channel was saved on
                                        // this device.
                                        String viewers = ShareViewers.getString("viewerspromo", "CanalDemo");

                                        Uri twitch = Uri.parse("https://www.twitch.tv/" + viewers);

                                        Intent twitchintent = new Intent(Intent.ACTION_VIEW, twitch);
                                        // Reopens the saved channel with the same request code, so
                                        // returning from it is handled by onActivityResult.
                                        startActivityForResult(twitchintent, apkBack);

                                        interstitialAd = null;
                                        loadAd();

                                        if (getActivity() != null) {

                                            // Restarts the countdown from tiemporestante, which
                                            // continues from where a cancelled countdown stopped.
                                            tiempo(viewers);

                                        }

                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        onAdDismissedFullScreenContent();
                                    }
                                });

                            } else {

                                ShareViewers = requireContext().getSharedPreferences("nombrecanalpromo", Context.MODE_PRIVATE);
                                // Same reopen steps without an ad.
                                String viewers = ShareViewers.getString("viewerspromo", "canaldemo");
                                Uri twitch = Uri.parse("https://www.twitch.tv/" + viewers);
                                Intent twitchintent = new Intent(Intent.ACTION_VIEW, twitch);
                                startActivityForResult(twitchintent, apkBack);
                                interstitialAd = null;
                                loadAd();

                                if (getActivity() != null) {
                                    tiempo(viewers);
                                }

                            }

                        }
                    }).setNegativeButton("x", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Closing with "x" leaves the running window and the countdown state
                            // unchanged.
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = dialogBuilder.create();
            alert.show();

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancels the countdown when the launched activity returns RESULT_CANCELED or the request
        // code is not apkBack. tiemporestante keeps its last tick, so a later tiempo call resumes
        // the count instead of restarting it.
        if (resultCode == Activity.RESULT_CANCELED || requestCode != apkBack){

            if (temporizador != null){
                temporizador.cancel();

            }

        }

    }

    /**
     * Starts a new countdown from tiemporestante that ticks once a second; when it finishes, it
     * credits the reward and posts a notification. Starting it does not cancel a countdown already
     * held in temporizador.
     */
    private void tiempo(final String nombresttreeaming) {

        temporizador = new CountDownTimer(tiemporestante, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Saving each tick is what lets a cancelled countdown resume where it stopped.
                tiemporestante = millisUntilFinished;
            }
            @Override
            public void onFinish() {

                // Reset before crediting so the next window starts from a full hour.
                tiemporestante = 3600000;
                documentReference = mFirestore.collection("users").document(userID);
                // Adds 3 to "viewerspoints" and 1 to "bloqueo" as two separate server-side
                // increments.
                documentReference.update("viewerspoints", FieldValue.increment(3));
                documentReference.update("bloqueo", FieldValue.increment(1));
                Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                AudioAttributes att = null;
                // AudioAttributes exist only from Lollipop onward; on older versions att stays
                // null and only the builder's sound is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    att = new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build();}

                // The countdown can finish after the fragment has detached, in which case the
                // points are still credited but no notification is posted.
                if(getActivity() != null){
                    NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity(), "message");

                    // Notification channels exist only from Android O onward; the channel id
                    // "message" matches the one given to the builder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel("message",
                                "viewersfans",
                                NotificationManager.IMPORTANCE_HIGH);
                        channel.setDescription("description viewersfans");
                        channel.setShowBadge(true);
                        channel.enableLights(true);
                        channel.setLightColor(Color.RED);
                        channel.setSound(soundUri,att);
                        channel.enableVibration(true);
                        // Vibration timings in milliseconds; the first value is the delay before
                        // vibrating, and the rest alternate between on and off.
                        long[] patron = {100, 200, 300, 400, 500, 400, 300, 200, 400};
                        channel.setVibrationPattern(patron);
                        mNotificationManager.createNotificationChannel(channel);
                    }
                    Intent resultIntent = new Intent(getContext(), MainActivity.class);
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Intent mainClass = new Intent(getContext(), MainActivity.class);
                    // Builds a two-activity stack that opens MainActivity; FLAG_ONE_SHOT lets the
                    // PendingIntent be used only once.
                    PendingIntent pending = PendingIntent.getActivities(getContext(), 1, new Intent[]{resultIntent, mainClass}, PendingIntent.FLAG_ONE_SHOT);
                    mBuilder.setAutoCancel(true)
                            .setWhen(System.currentTimeMillis())
                            .setSmallIcon(R.drawable.icon)
                            .setContentTitle("Gracias por apoyar a: "+ nombresttreeaming+ " por 1 Hora")
                            .setContentText("Felicidades, has Recibido 3 Viewers Points")
                            .setTicker("Nueva Notificacion")
                            .setContentIntent(pending)
                            .setContentInfo("nuevo")
                            .setSound(soundUri)
                            .setChannelId("message")
                            .setPriority(Notification.PRIORITY_HIGH);


                    // Uses the fixed id 1, so a new reward notification replaces the previous one
                    // rather than adding to it.
                    mNotificationManager.notify(1, mBuilder.build());

                }
            }
        }.start();

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Called through MyApp once onResume registers this fragment; it redirects only while
        // foreground is true.
        if (!isConnected && foreground) {
            changeActivity();
        }
    }

    private void changeActivity() {
        // Skips the redirect when the fragment is detached, since there is no activity to start
        // from.
        if(getActivity() != null){
            startActivity(new Intent(getActivity(), offline.class));
        }
    }

    /**holder para el adapter**/
    private class PromoViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of one listadohome row, looked up once in the constructor and reused on each bind.
         */
        private CircleImageView avatar;
        private TextView nombre, juego;

        private LinearLayout view_contenedor;
        private ProgressBar progresoviewers;
        public PromoViewHolder(View v) {
            super(v);

            view_contenedor = v.findViewById(R.id.contenedor_home);
            avatar = v.findViewById(R.id.avatar);
            nombre = v.findViewById(R.id.nombre);
            juego = v.findViewById(R.id.juego);
            progresoviewers = v.findViewById(R.id.progress_viewers);

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops FirebaseUI's snapshot listener while the fragment is not visible; onStart starts
        // it again.
        adapter.stopListening();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart always runs after onViewCreated, so adapter is assigned by this point.
        adapter.startListening();
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        broadcastReceiver = new ConnectivityReceiver();
        // A fresh receiver is registered on each resume, and onPause unregisters that same
        // instance; the two calls must stay paired.
        requireActivity().registerReceiver(broadcastReceiver, filter);
        MyApp.getInstance().setConnectivyListner(this);

        if (temporizador != null){
            // Coming back to this screen cancels the countdown, so the hour accrues only while the
            // user is away from the fragment; tiemporestante keeps the time left.
            temporizador.cancel();
        }

        foreground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        requireActivity().unregisterReceiver(broadcastReceiver);
        // From here until the next onResume, connection loss does not redirect to the offline
        // screen.
        foreground = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the admin listener so it no longer touches recyclerView after the view is
        // destroyed.
        listenerRegistrationAdmin.remove();
    }

}
