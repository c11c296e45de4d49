package a;

/** The same helpers as UrlUtils, under the name that the files screen calls. */
public class c_2 extends UrlUtils {
}
