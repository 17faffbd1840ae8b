/*
 * Shows templates in a RecyclerView, where each row is a DynamicTemplateView with a loading
 * spinner over it. How a row is filled depends on the category key passed in. For "MY_TEMP",
 * "UPLOADED" and "MY_DRAFT" the template path names a file: either a thumbnail image that Glide
 * loads, or a serialized RawTemplate that is read back before the view draws the template. Any
 * other category treats the path as a drawable resource name. Clicks and long clicks go to the
 * OnItemActionListener given through setListener, and recycled rows have their view's detach
 * handling run.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import data.RawTemplate;
import database.Template;
import app.image.ExceptionLogger;
import app.res.DrawableIds;
import app.res.IdResources;
import app.res.LayoutResources;

import com.ZenneZo.postermaker.test.DynamicTemplateView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Objects;

public class TemplateListAdapter extends RecyclerView.Adapter {

    /**
     * Static, so one flag is shared by every adapter instance. Each click sets it to true, and
     * nothing in this class clears it.
     */
    public static boolean itemClicked;
    /**
     * Template entries, read by position when binding and on clicks. getItemCount follows its
     * size.
     */
    List items;
    Context context;
    /**
     * Base size in pixels for a row. The row container and the template view both use half of it,
     * e.g. 400 gives 200.
     */
    int thumbnailSize;
    int screenHeight;
    /**
     * Category key that chooses how bindTemplate loads each row.
     */
    String category;
    /**
     * Null until setListener is called.
     */
    private OnItemActionListener listener;

    public TemplateListAdapter(Context context, List items, String category, int thumbnailSize, int screenHeight) {
        this.context = context;
        this.category = category;
        this.items = items;
        this.thumbnailSize = thumbnailSize;
        this.screenHeight = screenHeight;
    }

    /**
     * Reads one serialized RawTemplate object from the file at path. Any failure, such as a
     * missing file or an unknown class, is logged and returns null instead of throwing.
     */
    private RawTemplate loadRawTemplate(String path) {
        File file = new File(path);
        try (FileInputStream fin = new FileInputStream(file);
             ObjectInputStream input = new ObjectInputStream(fin)) {
            return (RawTemplate) input.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionLogger().logException(e, "FileNotFoundException IOException and ClassNotFoundException");
            return null;
        }
    }

    public void bindTemplate(TemplateHolder holder, final int position) {
        try {
            // Rows are half of thumbnailSize tall. Sizing runs before the item
            // lookup, so it applies even when the lookup fails.
            holder.container.getLayoutParams().height = thumbnailSize / 2;
            holder.templateView.getLayoutParams().height = thumbnailSize / 2;

            Template template = (Template) items.get(position);

            // File-backed categories. The path is checked for "thumb" before "raw", so a path
            // containing both loads as an image. A path containing neither loads nothing and
            // leaves the spinner showing.
            if (category.equals("MY_TEMP") || category.equals("UPLOADED") || category.equals("MY_DRAFT")) {
                try {
                    if (template.getPath().contains("thumb")) {
                        File imgFile = new File(template.getPath());
                        // Disk and memory caching are both off, so the file is read again on every
                        // bind and a thumbnail rewritten at the same path shows its current
                        // content. thumbnail(0.1f) first shows a copy at a tenth of the size while
                        // the full image loads.
                        Glide.with(context)
                                .load(imgFile.getAbsoluteFile())
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .thumbnail(0.1f)
                                .dontAnimate()
                                .listener(new RequestListener<Drawable>() {

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return handleReady(resource, model, target, dataSource, isFirstResource);
                                    }

                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // The spinner is hidden on failure too. Returning false
                                        // lets Glide go on to show the error drawable.
                                        holder.loader.setVisibility(View.GONE);
                                        return false;
                                    }

                                    public boolean handleReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // Returning false lets Glide put the drawable into the
                                        // view as usual.
                                        holder.loader.setVisibility(View.GONE);
                                        return false;
                                    }
                                })
                                .error(DrawableIds.image_error)
                                .into(holder.templateView);
                    } else if (template.getPath().contains("raw")) {
                        // The stored path may be a URI string. getPath keeps only its path part
                        // for the file read.
                        String path = Uri.parse(template.getPath()).getPath();
                        RawTemplate rawTemplate = loadRawTemplate(path);
                        Glide.with(context);
                        // A failed read returns null, which throws here and sends the row to the
                        // fallback image below.
                        Objects.requireNonNull(rawTemplate);
                        holder.templateView.setTemplate(template, thumbnailSize / 2, thumbnailSize / 2);
                        // The view shows its own loading animation until the template is drawn.
                        holder.loader.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new ExceptionLogger().logException(e, "Unexpected Exception | Error");
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.template_fallback);
                    holder.templateView.setImageBitmap(bitmap);
                    holder.loader.setVisibility(View.GONE);
                } catch (Error e) {
                    // Errors such as OutOfMemoryError raised while loading get the same fallback
                    // image as exceptions.
                    e.printStackTrace();
                    new ExceptionLogger().logException(e, "Unexpected Exception | Error");
                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), DrawableIds.template_fallback);
                    holder.templateView.setImageBitmap(bitmap);
                    holder.loader.setVisibility(View.GONE);
                }
            } else {
                String templatePath = template.getPath();
                // Here the path is a drawable name. getIdentifier returns 0 when no drawable has
                // that name.
                int drawableId = context.getResources().getIdentifier(templatePath, "drawable", context.getPackageName());
                Glide.with(context)
                        .load(drawableId)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .thumbnail(0.1f)
                        .dontAnimate()
                        .listener(new RequestListener<Drawable>() {

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return handleReady(resource, model, target, dataSource, isFirstResource);
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                holder.loader.setVisibility(View.GONE);
                                return false;
                            }

                            public boolean handleReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                holder.loader.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .error(DrawableIds.image_error)
                        .into(holder.templateView);
            }
        } catch (IndexOutOfBoundsException e) {
            // Reached, for example, when position is past the end of items. The row keeps the
            // height set above, but no image is loaded.
            e.printStackTrace();
            new ExceptionLogger().logException(e, "IndexOutOfBoundsException");
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionLogger().logException(e, "IndexOutOfBoundsException");
        }
    }

    @Override
    public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutResources.template_item, parent, false);

        return new TemplateHolder(itemView);
    }

    /**
     * Runs the template view's detach handling when its row is recycled, as if the view had left
     * the window.
     */
    public void releaseHolder(TemplateHolder holder) {
        super.onViewRecycled(holder);
        holder.templateView.onDetachedFromWindow();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTemplate((TemplateHolder) holder, position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseHolder((TemplateHolder) holder);
    }

    /**
     * Receives the position and Template of the row that was clicked or long-pressed.
     */
    public interface OnItemActionListener {
        public void onItemClick(int position, Template template);

        public void onItemLongClick(int position, Template template);
    }

    /**
     * Row views. The click handlers read the holder's current layout position, so they act on the
     * item shown now rather than the one present at bind time.
     */
    public class TemplateHolder extends RecyclerView.ViewHolder {
        final DynamicTemplateView templateView;
        RelativeLayout container;
        AVLoadingIndicatorView loader;

        public TemplateHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(IdResources.template_container);
            loader = itemView.findViewById(IdResources.template_loader);
            templateView = itemView.findViewById(IdResources.template_view);
            templateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A click before setListener is called, or on a position no longer in
                        // items, throws. The catch logs it and rebinds every row.
                        itemClicked = true;
                        listener.onItemClick(getLayoutPosition(), (Template) items.get(getLayoutPosition()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        new ExceptionLogger().logException(e, "IndexOutOfBoundsException");
                        notifyDataSetChanged();
                    }
                }
            });

            templateView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    try {
                        listener.onItemLongClick(getLayoutPosition(), (Template) items.get(getLayoutPosition()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        new ExceptionLogger().logException(e, "IndexOutOfBoundsException");
                        notifyDataSetChanged();
                    }
                    // Returning false reports the long press as not handled.
                    return false;
                }
            });
        }
    }
}
