/*
 * Decodes a small command-extra record from an archive. A loop reads member hashes, stores the
 * index and smooth members and skips any other member, and it stops at the first non-positive
 * hash. The static decoder lets readObject create instances and arrays of this type.
 */
package com.dianping.picassocommonmodules.model;

import com.dianping.jscore.model.ArchiveException;
import com.dianping.jscore.model.Decoding;
import com.dianping.jscore.model.DecodingFactory;
import com.dianping.jscore.model.Unarchived;
import com.dianping.picasso.model.PicassoModel;

/**
 * Extra command data; smooth stays null when the archive omits it.
 */
public class CommandExtraModel implements Decoding {

    public static final DecodingFactory<CommandExtraModel> decoder = new DecodingFactory<CommandExtraModel>() {
        public CommandExtraModel[] createArray(int size) {
            return new CommandExtraModel[size];
        }

        public CommandExtraModel createInstance() {
            return new CommandExtraModel();
        }
    };

    public int index;
    public Boolean smooth;

    public CommandExtraModel() {
    }

    @Override
    public void decode(Unarchived unarchiver) throws ArchiveException {
        try {
            int memberId;
            do {
                memberId = unarchiver.readMemberHash16();
                // A hash of zero or below marks the end of this object's members, and this return
                // is the loop's real exit because memberId is always positive when the while
                // condition is tested.
                if (memberId <= 0) {
                    return;
                }
                switch (memberId) {
                    case 6019: {
                        // Numbers arrive as doubles, and the cast truncates toward zero, so 2.9
                        // becomes 2.
                        this.index = (int) unarchiver.readDouble();
                        break;
                    }
                    case 13025:
                        this.smooth = unarchiver.readBoolean();
                        break;
                    default: {
                        this.decodeUnknown(memberId, unarchiver);
                        break;
                    }
                }
            } while (memberId > 0);
        } catch (ArchiveException e) {
            // The ArchiveException is logged and swallowed, so fields read before the failure are
            // kept and the exception never reaches the caller.
            com.dianping.codelog.CodeLogger.error(PicassoModel.class, e.getMessage());
        }

    }
    /**
     * Subclasses can override this to read extra members; the default skips the unknown value so
     * the next read lands on the next member hash.
     */
    protected void decodeUnknown(int memberId, Unarchived unarchiver) throws ArchiveException {
        unarchiver.skipAny();
    }
}
