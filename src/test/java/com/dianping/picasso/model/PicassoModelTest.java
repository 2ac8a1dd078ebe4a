/*
 * Checks how PicassoModel decodes a binary archive made by PicassoBinaryEncoder from JSON text,
 * and that a decoded tree survives a Parcel round trip. The decode helper encodes a JSON string
 * into an archive and reads it back, so each test starts from readable JSON.
 */
package com.dianping.picasso.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Parcel;

import com.dianping.picassocontroller.debug.PicassoBinaryEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The xhdpi qualifier gives a density of 2, so script sizes come out doubled in view params: width
 * 100 becomes 200 and x 5 becomes 10.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class PicassoModelTest {

    private static PicassoModel decode(String json) throws Exception {
        return PicassoModel.fromArchive(new PicassoBinaryEncoder(new JSONObject(json)).encode().archive());
    }

    @Test
    public void nodesDecodeAsTheModelOfTheirTypesWrapper() throws Exception {
        PicassoModel root = decode("{type:'group', width:100, height:50, subviews:["
                + "{x:5, type:'text', text:'hi', textColor:'#ff0000', numberOfLines:0},"
                + "{type:'nosuch', viewId:'u', hidden:true}, null]}");
        assertTrue(root instanceof GroupModel);
        assertEquals(200, root.getViewParams().width);
        PicassoModel[] subs = ((GroupModel) root).subviews;
        assertEquals(3, subs.length);
        // the type member comes after x, and still picks the text model
        TextModel text = (TextModel) subs[0];
        assertEquals("hi", text.text);
        assertEquals(0, text.numberOfLines);
        assertEquals(Color.RED, text.getViewParams().textColor);
        assertEquals(10, text.getViewParams().x);
        // a type nobody registered gives a plain model that keeps its members
        assertSame(PicassoModel.class, subs[1].getClass());
        assertEquals("u", subs[1].viewId);
        assertTrue(subs[1].hidden);
        assertFalse(subs[1].isNull());
        // a null node is a null model
        assertTrue(subs[2].isNull());
        // An empty archive also decodes to a null model instead of throwing.
        assertTrue(PicassoModel.fromArchive(new byte[0]).isNull());
    }

    @Test
    public void aRootModelGoesThroughAParcel() throws Exception {
        PicassoModel root = decode("{type:'group', subviews:[{type:'image', imageUrl:'http://127.0.0.1/a.png', contentMode:2}]}");
        Parcel parcel = Parcel.obtain();
        root.writeToParcel(parcel, 0);
        // The position must go back to 0 before reading, or CREATOR would start reading at the end
        // of the written data.
        parcel.setDataPosition(0);
        PicassoModel back = PicassoModel.CREATOR.createFromParcel(parcel);
        ImageModel image = (ImageModel) ((GroupModel) back).subviews[0];
        assertEquals("http://127.0.0.1/a.png", image.imageUrl);
        // contentMode 2 is checked as CENTER_CROP, and the mapping still holds after the model is
        // rebuilt from the parcel.
        assertEquals(android.widget.ImageView.ScaleType.CENTER_CROP, image.getViewParams().imageScaleType);
    }
}
