// Stand-in for the Kakao SDK's MyStoryInfo (com.kakao.kakaostory.response.model): a posted story.
package com.kakao.kakaostory.response.model;

import java.util.List;

public class MyStoryInfo {
    private final String id;
    private final String content;
    private final List<String> imageUrls;

    public MyStoryInfo(String id, String content, List<String> imageUrls) {
        this.id = id;
        this.content = content;
        this.imageUrls = imageUrls;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }
}
