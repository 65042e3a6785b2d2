/*
 * Holds a list of celebrity entries, each carrying a name, a picture and a video string behind
 * plain getters; nothing here writes the fields, so their values come from whatever fills the
 * model.
 */
package com.telmevia.fakevideo;

import java.util.ArrayList;

/**
 * Gson model of the asset "test": {"celebrities": [{"name", "picture", "video"}, ...]}.
 */
public class DefaultCelebrities {
    /**
     * Starts as an empty list, so a model that never gets a celebrities value still returns a list
     * here.
     */
    private ArrayList<Celebrity> celebrities = new ArrayList<>();

    public ArrayList<Celebrity> getCelebrities() {
        return celebrities;
    }

    public static class Celebrity {
        private String name;
        private String picture;
        private String video;

        public String getName() {
            return name;
        }

        public String getPicture() {
            return picture;
        }

        public String getVideo() {
            return video;
        }
    }
}
