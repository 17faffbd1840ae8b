/*
 * Builds the draggable list of layers for a PosterActivity on top of DragItemAdapter; each list
 * entry is a Pair of a Long id and the layer's View. Binding turns an ImageItemView into a cropped
 * snapshot of its image. It turns a TextItemView into a copy of its text over a swatch of its
 * background style. It also sets a lock toggle that writes the layer's locked flag and notifies
 * the activity's undo manager. Errors and out-of-memory while drawing a preview fall back to a
 * placeholder instead of failing the bind.
 */
package adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.ZenneZo.postermaker.main.PosterActivity;
import com.msl.textmodule.AutoResizeTextView;
import com.woxthebox.draglistview.DragItemAdapter;

import app.image.BitmapUtils;
import app.image.ExceptionLogger;
import imageitem.ImageItemView;
import app.res.DrawableIds;
import app.res.IdResources;
import textitem.TextItemView;

import java.util.ArrayList;

public class PosterItemAdapter extends DragItemAdapter {
    /**
     * Must be a PosterActivity, because the lock toggle casts it to reach undoManager. It also
     * supplies the resources for tiled swatches.
     */
    Activity host;
    /**
     * The layout inflated for every row. grabHandleId and dragOnLongPress are passed to each
     * holder so DragItemAdapter knows where and how a drag starts.
     */
    private int layoutId;
    private int grabHandleId;
    private boolean dragOnLongPress;


    public PosterItemAdapter(Activity host, ArrayList list, int resLayoutId, int grabHandleId, boolean dragOnLongPress) {
        this.layoutId = resLayoutId;
        this.grabHandleId = grabHandleId;
        this.host = host;
        this.dragOnLongPress = dragOnLongPress;
        setItemList(list);
    }

    @Override
    public long getUniqueItemId(int position) {
        // The Pair's first element is unboxed as a Long, so it must be a Long and unique per layer
        // for drag ids to stay stable.
        return (long)((Pair)mItemList.get(position)).first;
    }

    class PosterViewHolder extends DragItemAdapter.ViewHolder {
        ImageView image;
        ImageView lockIcon;
        TextView title;
        AutoResizeTextView autoResizeText;
        PosterViewHolder(View itemView) {
            super(itemView, grabHandleId, dragOnLongPress);
            title = itemView.findViewById(IdResources.title);
            image = itemView.findViewById(IdResources.posterImage);
            lockIcon = itemView.findViewById(IdResources.lockIcon);
            autoResizeText = itemView.findViewById(IdResources.autoResizeText);
        }

        /**
         * Returning true consumes the long press so nothing else reacts to it.
         */
        public boolean onItemLongClicked(View v) {
            return true;
        }

        public void onItemClicked(View v){
        }
    }
    public PosterItemAdapter.PosterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new PosterItemAdapter.PosterViewHolder(view);
    }

    public void bindItem(final PosterViewHolder holder, int position) {
        // Lets DragItemAdapter bind its own state for the row before the preview is drawn.
        super.onBindViewHolder(holder, position);
        final View item = ((View)((Pair)mItemList.get(position)).second);
        try{
            if (item instanceof ImageItemView) {
                // Child 1 of the layer is taken as its ImageView. The cast below fails if the
                // layout differs, and the catch takes over.
                View image = ((ViewGroup)item).getChildAt(1);
                // If the view has not been laid out yet, a zero width or height makes createBitmap
                // throw. The catch below then shows the placeholder.
                Bitmap snapshot = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(snapshot);
                image.draw(canvas);

                // crop the rendered view down to the scaled drawable's area
                float[] values = new float[9];
                ((ImageView)image).getImageMatrix().getValues(values);
                float scale_x = values[Matrix.MSCALE_X];
                float scale_y = values[Matrix.MSCALE_Y];
                final Drawable d = ((ImageView)image).getDrawable();
                int origW = d.getIntrinsicWidth();
                int origH = d.getIntrinsicHeight();
                int actW = Math.round(origW * scale_x);
                int actH = Math.round(origH * scale_y);

                // The crop takes the drawable as centred in the view. A scaled size larger than
                // the snapshot gives a negative offset, so createBitmap throws into the catch.
                Bitmap b = Bitmap.createBitmap(snapshot, (snapshot.getWidth() - actW)/2, (snapshot.getHeight() - actH)/2, actW, actH);
                holder.image.setImageBitmap(b);
                // Rotation on Y is copied so that a mirrored layer previews mirrored.
                holder.image.setRotationY(image.getRotationY());
                holder.image.setTag(mItemList.get(position));
                holder.image.setAlpha(1.0f);
                // A single space blanks any text left by a text layer previously bound to this
                // holder.
                holder.autoResizeText.setText(" ");
            }
            if (item instanceof TextItemView) {
                    // Child 2 of a TextItemView is taken as its AutoResizeTextView, and its text,
                    // typeface and colours are copied.
                    holder.autoResizeText.setText(((AutoResizeTextView) ((TextItemView)item).getChildAt(2)).getText());
                    holder.autoResizeText.setTypeface(((AutoResizeTextView) ((TextItemView)item).getChildAt(2)).getTypeface());
                    holder.autoResizeText.setTextColor(((AutoResizeTextView) ((TextItemView)item).getChildAt(2)).getTextColors());
                    holder.autoResizeText.setTextSize(400.0f);
                    holder.autoResizeText.setGravity(Gravity.CENTER);
                    holder.autoResizeText.setMinTextSize(10.0f);
                    // The swatch is chosen in this order: a non-transparent style colour, then a
                    // named drawable (where "0" means none), then the placeholder icon.
                    if (((TextItemView) item).getStyle(PosterActivity.STYLE_KEY).color() != Color.TRANSPARENT) {
                        Bitmap bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(((TextItemView) item).getStyle(PosterActivity.STYLE_KEY).color());
                        holder.image.setImageBitmap(bitmap);
                        // Style alpha is on a 0 to 255 scale: 255 gives 1.0 and 128 gives about
                        // 0.5.
                        holder.image.setAlpha(((TextItemView) item).getStyle(PosterActivity.STYLE_KEY).alpha() / 255.0f);
                    } else if (!((TextItemView) item).getStyle(PosterActivity.STYLE_KEY).drawableName().equals("0")) {
                        // The drawable name is resolved to a resource id in the app package and
                        // tiled into a 150x150 bitmap.
                        holder.image.setImageBitmap(BitmapUtils.createTiledBitmap(host, host.getResources().getIdentifier(((TextItemView) item).getStyle(PosterActivity.STYLE_KEY).drawableName(), "drawable", host.getPackageName()), 150, 150));
                        holder.image.setAlpha(((TextItemView) item).getStyle(PosterActivity.STYLE_KEY).alpha() / 255.0f);
                    } else {
                        holder.image.setAlpha(1.0f);
                        holder.image.setImageResource(DrawableIds.placeholderIcon);
                    }
            }
        }catch (Exception| OutOfMemoryError e){
            // OutOfMemoryError is caught alongside exceptions, so a failed bitmap allocation also
            // ends in the placeholder, and the lock icon below is still set.
            e.printStackTrace();
            new ExceptionLogger().logException(e,"OutOfMemory and ecpected Exception");
            // A recycled row shows no preview, alpha or text of the layer it showed before.
            holder.image.setImageResource(DrawableIds.placeholderIcon);
            holder.image.setAlpha(1.0f);
            if (item instanceof ImageItemView) holder.autoResizeText.setText(" ");
        }
        // The icon follows the layer's current locked flag on every bind, since the holder may
        // have shown another layer before.
        if(item instanceof ImageItemView) {
            if (((ImageItemView) item).locked) {
                holder.lockIcon.setImageResource(DrawableIds.lockedIcon);
            } else {
                holder.lockIcon.setImageResource(DrawableIds.unlockedIcon);
            }
        }
        if(item instanceof TextItemView) {
            if (((TextItemView) item).locked) {
                holder.lockIcon.setImageResource(DrawableIds.lockedIcon);
            } else {
                holder.lockIcon.setImageResource(DrawableIds.unlockedIcon);
            }
        }
        // The handler closes over this row's layer, so it toggles that layer until the row is
        // bound again and the listener is replaced.
        holder.lockIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(item instanceof ImageItemView) {
                    if (((ImageItemView) item).locked) {
                        ((ImageItemView) item).locked = ((ImageItemView) item).applyLock(false);
                        holder.lockIcon.setImageResource(DrawableIds.unlockedIcon);
                    } else {
                        ((ImageItemView) item).locked = ((ImageItemView) item).applyLock(true);
                        holder.lockIcon.setImageResource(DrawableIds.lockedIcon);

                    }
                }
                if(item instanceof TextItemView) {
                    if (((TextItemView) item).locked) {
                        ((TextItemView) item).locked = ((TextItemView) item).applyLock(false);
                        holder.lockIcon.setImageResource(DrawableIds.unlockedIcon);
                    } else {
                        ((TextItemView) item).locked = ((TextItemView) item).applyLock(true);
                        holder.lockIcon.setImageResource(DrawableIds.lockedIcon);
                    }
                }
                ((PosterActivity) host).undoManager.markChanged(false);
            }
        });



    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PosterViewHolder) holder, position);
    }
}
