package app.photo.tool.bean.album;

import com.velretra.tool.bean.album.PhotoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * An album of the gallery: a MediaStore bucket, its name and its photos, newest first.
 */
public class AlbumBean {
    public String id;
    public String name;
    /**
     * Starts empty, so photos can be added without a null check; their order is the order they
     * were added.
     */
    public List<PhotoBean> photos = new ArrayList<>();

    public AlbumBean(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
