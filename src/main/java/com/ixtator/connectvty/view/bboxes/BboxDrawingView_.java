package com.ixtator.connectvty.view.bboxes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Classe generada automàticament per la llibreria AndroidAnnotations.
 * S'utilitza per facilitar l'ús de les anotacions de Android,
 * com @EView
 */

public final class BboxDrawingView_
        extends BboxDrawingView
        implements HasViews {

    //Indica si la vista ha sigut inflada prèviament
    private boolean alreadyInflated_= false;

    //Notificador per saber si la vista ha canviat
    private final OnViewChangedNotifier onViewChangedNotifier_ =  new OnViewChangedNotifier();

    //Constructor que crea la vista i la inicia
    public BboxDrawingView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init_ swaps in this view's notifier and restores the previous one at once; nothing
        // registers in between.
        init_();
    }

    //Mètode que crea la vista y retornarla
    public static BboxDrawingView build(Context context, AttributeSet attrs) {
        BboxDrawingView_ instance = new BboxDrawingView_(context, attrs);
        // Views built in code never get onFinishInflate from an inflater, so build() calls it
        // directly.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag ensures listeners are notified only once per instance, even if onFinishInflate
        // runs again.
        if(!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    //Inicia la vista
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    //Retorna la vista que correspon amb l'id introduit
    @Override
    public <T extends View>
    T internalFindViewById(int id) {
        // Unchecked cast: asking for the wrong T throws ClassCastException at the call site.
        return (T) findViewById(id);
    }

}
