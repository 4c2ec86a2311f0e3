package app.model;

import android.graphics.Bitmap;

/**
 * One card of the lesson gallery or of the saved drawings: its name, its number (a lesson's
 * timestamp or a saved project's number), its picture and, for lessons, the image url.
 */
public class ProjectItem {

    private String name;
    private String number;
    private Bitmap image;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
