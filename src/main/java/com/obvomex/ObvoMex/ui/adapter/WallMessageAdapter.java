/*
 * Fills fan wall rows in one of two layouts. When a message has an author, the row shows the
 * author's avatar, name, supporter level and the time left until the message expires. When it has
 * none, the row shows the client's fan wall icon and uses the default content view. Both paths
 * render the text through MakeMojiProxy when it is enabled, and as plain text otherwise. Every
 * view's visibility is set on each bind, because recycled rows keep whatever was set by the
 * message they showed before.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.WallMessage;
import com.obvomex.ObvoMex.data.loader.BaseSubListAdapter;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class WallMessageAdapter extends BaseSubListAdapter<WallMessage> {

    public WallMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_fanwall, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        WallMessage wallMsg = getItem(position);
        if (wallMsg.getCreatedby() != null) {
            ImageHelper.displayAvatarImage(wallMsg.getCreatedby().getThumbImgUrl(), viewHolder.ivUserPicture);
            viewHolder.tvUserName.setText(StringUtils.capitalizeFirstLetter(wallMsg.getCreatedby().getUsername()));
            viewHolder.tvUserName.setVisibility(View.VISIBLE);
            // The period runs from now in UTC to the expiry date. It is normalized to the time
            // type, so whole days are folded into hours: an expiry 1 day, 2 hours and 5 minutes
            // away prints as "26 hours 5 minutes remaining". Seconds are not shown because the
            // formatter has no seconds field.
            Period period = new Period(DateTime.now(DateTimeZone.UTC), new DateTime(wallMsg.getExpireDate()), PeriodType.dayTime());
            period = period.normalizedStandard(PeriodType.time());
            PeriodFormatter periodFormatter = new PeriodFormatterBuilder()
                    .appendHours().appendSuffix(" hour ", " hours ")
                    .appendMinutes().appendSuffix(" minute ", " minutes ")
                    .toFormatter();
            viewHolder.tvTime.setVisibility(View.VISIBLE);
            viewHolder.tvUserLevel.setVisibility(View.VISIBLE);
            // Each suffix already ends with a space, so "remaining" is appended directly with no
            // separator.
            viewHolder.tvTime.setText(periodFormatter.print(period) + "remaining");
            // The stored level is lowercased before it is mapped, together with the display level,
            // to the text shown.
            final String strLevel = AppUtils.getSupporterLevelDisplay(wallMsg.getCreatedby().getLevel().toLowerCase(), wallMsg.getCreatedby().getDisplayLevel());
            viewHolder.tvUserLevel.setText("" + strLevel);
            viewHolder.tvPostContent.setVisibility(View.VISIBLE);
            viewHolder.tvPostContentDefault.setVisibility(View.GONE);
            Log.e("WALL MESSAGE", "::::::::" + wallMsg.getText());
            if(MakeMojiProxy.isEnabled()){
                MakeMojiProxy.setText(MakeMojiProxy.fromPlainText(wallMsg.getText()), viewHolder.tvPostContent);
            }else {
                viewHolder.tvPostContent.setText(wallMsg.getText());
            }
        } else {
            // With no author, the avatar comes from the session client's fan wall icon when a
            // client exists and the icon is not blank. Otherwise an empty URL is passed, and
            // ImageHelper decides what to show for it.
            if (AppSession.getInstance().getObvoMexClient() != null && !StringUtils.isBlank(AppSession.getInstance().getObvoMexClient().getFan_wall_icon())) {
                ImageHelper.displayAvatarImage(AppSession.getInstance().getObvoMexClient().getFan_wall_icon(), viewHolder.ivUserPicture);
            } else {
                ImageHelper.displayAvatarImage("", viewHolder.ivUserPicture);
            }
            viewHolder.tvUserName.setVisibility(View.GONE);
            viewHolder.tvTime.setVisibility(View.GONE);
            viewHolder.tvUserLevel.setVisibility(View.GONE);
            viewHolder.tvPostContent.setVisibility(View.GONE);
            viewHolder.tvPostContentDefault.setVisibility(View.VISIBLE);
            Log.e("WALL MESSAGE", "::::::::" + wallMsg.getText());
            if(MakeMojiProxy.isEnabled()){
                MakeMojiProxy.setText(MakeMojiProxy.fromPlainText(wallMsg.getText()), viewHolder.tvPostContentDefault);
            }else {
                viewHolder.tvPostContentDefault.setText(wallMsg.getText());
            }

        }
        return convertView;
    }

    private static class ViewHolder {
        private ImageView ivUserPicture;
        private TextView tvUserName;
        private TextView tvTime;
        private TextView tvPostContent;
        private TextView tvUserLevel;
        private TextView tvPostContentDefault;

        ViewHolder(View itemView) {
            ivUserPicture = (ImageView) itemView.findViewById(R.id.ivUserPicture);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            tvPostContent = (TextView) itemView.findViewById(R.id.tvPostContent);
            tvUserLevel = (TextView) itemView.findViewById(R.id.tvUserLevel);
            tvPostContentDefault = (TextView) itemView.findViewById(R.id.tvPostContentDefault);
        }
    }
}
