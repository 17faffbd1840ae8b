/*
 * Image view that renders a Template into a bitmap on a background AsyncTask and shows a padded,
 * animated loading drawable until the result arrives. setTemplate resets the state to INITIALIZED.
 * Attaching to a window starts a new task unless one is running or done, and detaching cancels it
 * and marks the state CANCELLED, so a view that is attached again reloads. A failed render falls
 * back to a placeholder image.
 */
package com.ZenneZo.postermaker.test;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.res.DrawableIds;

import database.Template;

import app.poster.render.BitmapLoader;
import app.poster.render.RenderState;

import app.image.ExceptionLogger;

public class DynamicTemplateView extends AppCompatImageView {
    private Context context;
    private Template source = null;
    private int size, maxDimension;
    private RenderState state = RenderState.INITIALIZED;
    AnimationDrawable animation;
    private LoadBitmapTask loadTask;
    public DynamicTemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Replaced by a fresh task on each attach, because an AsyncTask can execute only once.
        this.loadTask = new LoadBitmapTask();
    }

    /**
     * Hands the view its template and thumbnail size; the loading animation runs until the
     * template is drawn.
     */
    public void setTemplate(Template template, int size, int maxDimension) {
        this.source = template;
        this.size = size;
        this.maxDimension = maxDimension;
        this.state = RenderState.INITIALIZED;
        setImageResource(DrawableIds.template_loading);
        // The cast requires template_loading to be an animation-list drawable.
        animation = (AnimationDrawable) getDrawable();
        animation.start();
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.source == null) {
        } else if (this.state != RenderState.ISRUNNING && this.state != RenderState.COMPLETE) {
            (this.loadTask = new LoadBitmapTask()).execute(new Void[0]);
            // The loading frame is inset by one eighth of size on every side, so size 240 gives 30
            // px; applyBitmap resets the padding to 0.
            int padding = this.size / 8;
            setPadding(padding, padding, padding, padding);
        }
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (this.source == null) {

        } else {
            AsyncTask asyncTask = this.loadTask;
            if (asyncTask != null) {
                asyncTask.cancel(true);
                // Calling onCancelled directly sets DETACHEDFROMWINDOW at once, and the next line
                // overrides it with CANCELLED, which onAttachedToWindow treats as restartable.
                this.loadTask.onCancelled();
            }
            this.state = RenderState.CANCELLED;
        }
    }

    protected void onDraw(Canvas canvas) {
        // Drawing a recycled bitmap throws, so a recycled bitmap is skipped while any other
        // drawable draws normally.
        if (!(getDrawable() instanceof BitmapDrawable) || !((BitmapDrawable) getDrawable()).getBitmap().isRecycled()) {
            super.onDraw(canvas);
        }
    }

    class LoadBitmapTask extends AsyncTask {


        protected Bitmap decodeBitmap(Void... voids) {
            // Set on the worker thread; onAttachedToWindow reads it so that it doesn't start a
            // second task.
            state = RenderState.ISRUNNING;
            try {
                return new BitmapLoader(context, size, maxDimension, this).createBitmap(source);
            } catch (Exception | OutOfMemoryError e) {
                new ExceptionLogger().logException(e, "Exception | OutOfMemoryError");
                e.printStackTrace();
                return BitmapFactory.decodeResource(context.getResources(), DrawableIds.placeholder_image);
            }
        }

        protected void applyBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            DynamicTemplateView.this.setImageBitmap(bitmap);
            DynamicTemplateView.this.setPadding(0, 0, 0, 0);
            DynamicTemplateView.this.state = RenderState.COMPLETE;
            animation.stop();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            DynamicTemplateView.this.state = RenderState.DETACHEDFROMWINDOW;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return decodeBitmap((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            applyBitmap((Bitmap) result);
        }
    }
}
