/*
 * Builds a beauty renderer from a config map. SkinAlpha and WhiteLevel are percentages divided by
 * 100, so the defaults 42 and 60 become 0.42 and 0.60. The setters change only a renderer that
 * already exists; before createRenderer has run they are ignored and the config is not updated.
 */
package unnamed;

import com.renvozo.core.MTFilterGLRender;
import com.renvozo.render.MTBeautyRender;

import java.util.HashMap;
import java.util.Map;

public class BeautyFilter extends FilterFactory {
    public BeautyFilter(Map<String, Object> params) {
        super(params);
    }

    public static HashMap<String, Object> createDefaultParams() {
        HashMap config = (HashMap) FilterFactory.createDefaultConfig();
        config.put("BeautyType", MTBeautyRender.BeautyType.Beauty_ScaleBeautyLevel);
        config.put("SkinAlpha", 42);
        config.put("WhiteLevel", 60);
        return config;
    }

    public static BeautyFilter createDefault() {
        return new BeautyFilter(createDefaultParams());
    }

    private MTBeautyRender getRender() {
        return (MTBeautyRender)this.renderer;
    }

    @Override
    protected MTFilterGLRender createRenderer() {
        MTBeautyRender render = new MTBeautyRender();
        // The config values must be Integer and BeautyType must hold a BeautyType, or these casts
        // throw.
        int skinType = ((Integer)this.config.get("SkinAlpha")).intValue();
        int whiteType = ((Integer)this.config.get("WhiteLevel")).intValue();
        render.applyBeautyType((MTBeautyRender.BeautyType)this.config.get("BeautyType"));
        render.setSkinAlpha((float)skinType / 100.0F);
        render.setWhiteAlpha((float)whiteType / 100.0F);
        return render;
    }

    public void setSkinAlpha(int skinAlpha) {
        if(this.renderer != null) {
            this.getRender().setSkinAlpha((float)skinAlpha / 100.0F);
        }

    }

    public void setWhiteLevel(int whiteLevel) {
        if(this.renderer != null) {
            this.getRender().setWhiteAlpha((float)whiteLevel / 100.0F);
        }

    }
}
