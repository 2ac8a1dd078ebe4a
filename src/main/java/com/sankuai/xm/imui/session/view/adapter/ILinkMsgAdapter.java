/*
 * Extra adapter for link message views; it declares nothing beyond IExtraAdapter.
 */
package com.sankuai.xm.imui.session.view.adapter;

import com.sankuai.xm.im.message.bean.LinkMessage;

public interface ILinkMsgAdapter extends IExtraAdapter<LinkMessage> {
}
