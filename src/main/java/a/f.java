package a;

/** The same helpers as LinkUtils, under the name that mp4Searcher calls. */
public class f extends LinkUtils {
}
