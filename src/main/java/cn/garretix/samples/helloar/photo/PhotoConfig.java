/*
 * Describes one composed photo: fixed sprites, one animation and its current frame index.
 */
package cn.garretix.samples.helloar.photo;

import java.util.List;

/**
 * 照片每张合成的配置
 */
public interface PhotoConfig {
    List<PhotoSprite> getSprites();

    PhotoAnimation getAnimation();
    
    int getIndex();
    
    void setIndex(int index);
}
