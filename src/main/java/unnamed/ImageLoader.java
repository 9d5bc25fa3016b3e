/*
 * Loads MIDP images from resource paths and fronts them with the registry held by BaseGameCanvas.
 * getCachedImage only reads that cache, while loadCachedImage also stores what it loaded.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 *
 * @clazz 系统资源
 * @function 这个很显然啦,返回你要的图片啦,没有就返回null
 */
public class ImageLoader {

    public static ImageLoader instance = new ImageLoader();

    //第一层图片加载资源
    public static Image loadImage(String path) {
        if (path == null || path.trim().equals("")) {
            return null;
        }
        // "dig/hightile.png" becomes "/dig/hightile.png".
        if (!path.substring(0, 1).equals("/")) {
            path = "/" + path;
        }
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            System.err.println("Image File[" + path + "] not found");
        }
        return image;
    }

    //先从缓存取,没有就直接加载
    public static Image getCachedImage(String path) {
        Image image = (Image) BaseGameCanvas.getRegistry().get(path);
        if (image != null) {
            return image;
        }
        return loadImage(path);
    }

    //第二层图片加载资源,加载后放入缓存
    public static Image loadCachedImage(String path) {
        Image image = (Image) BaseGameCanvas.getRegistry().get(path);
        if (image == null) {
            image = loadImage(path);
            // The result is stored even when loading failed and returned null.
            BaseGameCanvas.getRegistry().put(path, image);
        }
        return image;
    }
}
