/*
 * Command model that adds an optional CommandExtraModel, decoded from its own member hash; every
 * other hash goes to BaseViewCommandModel's handling.
 */
package com.dianping.picassocommonmodules.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.view.command.BaseViewCommandModel;

public class ViewCommandModel extends BaseViewCommandModel {

    public static final DecodingFactory<ViewCommandModel> decoder = new DecodingFactory<ViewCommandModel>() {
        @Override
        public ViewCommandModel[] createArray(int size) {
            return new ViewCommandModel[size];
        }

        @Override
        public ViewCommandModel createInstance() {
            return new ViewCommandModel();
        }
    };

    /**
     * Stays null when the archive has no such member.
     */
    public CommandExtraModel commandExtra;

    @Override
    protected void readExtraProperty(int memberId, Unarchived unarchiver) throws ArchiveException {
        switch(memberId){
            case 57226: {
                this.commandExtra = unarchiver.readObject(CommandExtraModel.decoder);
                return; // read: the base would skip one more value
            }
        }
        // Reached for every hash except 57226, since the switch has only that case.
        super.readExtraProperty(memberId, unarchiver);
    }
}
