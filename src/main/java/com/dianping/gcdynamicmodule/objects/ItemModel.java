/*
 * Per-cell model: template id, data key, JSON data and context, listeners, grid position and
 * Picasso inputs. Views paint from it and pass it back through click and expose callbacks.
 */
package com.dianping.gcdynamicmodule.objects;

import com.dianping.picasso.PicassoInput;
import com.dianping.picassocontroller.vc.PicassoVCInput;
import com.dianping.picassomodule.utils.PMConstant;
import com.dianping.gcdynamicmodule.protocols.ActionCallback;
import com.dianping.gcdynamicmodule.protocols.ItemClickListener;
import com.dianping.gcdynamicmodule.protocols.ItemExposeListener;

import org.json.JSONObject;

public class ItemModel implements Cloneable {

    public ItemExposeListener exposeListener;
    public ItemClickListener clickListener;
    public String identifier;//模板id
    public String name; //数据对应的key
    public JSONObject data;
    public JSONObject context;
    public ActionCallback callback;
    public int row;
    public int section;
    public PMConstant.VCViewComputeStep computeStep = PMConstant.VCViewComputeStep.First;
    public PicassoInput picassoInput;
    public PicassoVCInput picassoVCInput;

    /**
     * Object.clone copies field by field, so a clone shares its data and context JSON, listeners
     * and Picasso inputs with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
