package Plugins.Opera_Mini_2_00;

/**
 * Data of one part of a page, kept with the page's view state in the cache.
 */
public class PageData {
}
