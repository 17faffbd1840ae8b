/*
 * Holds the crop and rotation chosen for one image and carries them between Android components
 * through a Parcel.
 */
package app.image;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Image Uri, crop left/top and width/height as fractions of the image size, and rotation,
 * carried between components as a Parcelable.
 */
public class CropSettings implements Parcelable
{
    private Uri imageUri;
    private float cropLeft;
    private float cropTop;
    private float cropWidth;
    private float cropHeight;
    private int rotation;

    /**
     * Starts with a null Uri and every number at 0 until the setters fill them in.
     */
    public CropSettings()
    {
    }

    /**
     * The write order is the format: the Parcel constructor must read the same fields in the same
     * order, or values shift into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(this.imageUri, flags);
        dest.writeFloat(this.cropLeft);
        dest.writeFloat(this.cropTop);
        dest.writeFloat(this.cropWidth);
        dest.writeFloat(this.cropHeight);
        dest.writeInt(this.rotation);
    }

    protected CropSettings(Parcel in)
    {
        // Uri's class loader lets the Parcel rebuild the Uri object.
        this.imageUri = in.readParcelable(Uri.class.getClassLoader());
        this.cropLeft = in.readFloat();
        this.cropTop = in.readFloat();
        this.cropWidth = in.readFloat();
        this.cropHeight = in.readFloat();
        this.rotation = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR field by name to unparcel the class, including
     * arrays of it.
     */
    public static final Parcelable.Creator<CropSettings> CREATOR = new Parcelable.Creator<CropSettings>()
    {
        @Override
        public CropSettings createFromParcel(Parcel source)
        {
            return new CropSettings(source);
        }

        @Override
        public CropSettings[] newArray(int size)
        {
            return new CropSettings[size];
        }
    };

    public float getCropHeight()
    {
        return cropHeight;
    }

    public float getCropWidth()
    {
        return cropWidth;
    }

    public float getCropLeft()
    {
        return cropLeft;
    }

    public float getCropTop()
    {
        return cropTop;
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    public Uri getImageUri()
    {
        return imageUri;
    }

    public int getRotation()
    {
        return rotation;
    }

    public void setCropHeight(float cropHeight)
    {
        this.cropHeight = cropHeight;
    }

    public void setCropWidth(float cropWidth)
    {
        this.cropWidth = cropWidth;
    }

    public void setCropLeft(float cropLeft)
    {
        this.cropLeft = cropLeft;
    }

    public void setCropTop(float cropTop)
    {
        this.cropTop = cropTop;
    }

    public void setImageUri(Uri imageUri)
    {
        this.imageUri = imageUri;
    }

    public void setRotation(int rotation)
    {
        this.rotation = rotation;
    }
}
