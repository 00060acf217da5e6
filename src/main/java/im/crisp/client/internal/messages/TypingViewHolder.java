/*
 * Shows a typing indicator bubble: three dots that bounce in a loop, with the avatar slot kept
 * invisible. startAnimation first paints the card in the theme's regular colour, then starts one
 * endlessly repeating animator per dot.
 */
package im.crisp.client.internal.messages;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import im.crisp.client.R;
import im.crisp.client.internal.utils.Theme;

final class TypingViewHolder extends MessageViewHolder {

    private final CardView messageContent;
    private final View dot1;
    private final View dot2;
    private final View dot3;

    TypingViewHolder(@NonNull View itemView) {
        super(itemView);

        messageContent = itemView.findViewById(R.id.crisp_message_content);
        dot1 = itemView.findViewById(R.id.crisp_compose_dot_1);
        dot2 = itemView.findViewById(R.id.crisp_compose_dot_2);
        dot3 = itemView.findViewById(R.id.crisp_compose_dot_3);
    }

    private void applyThemeBackground() {
        messageContent.setCardBackgroundColor(Theme.ThemeColor.getThemeColor().getRegular());
    }

    @Override
    void setAvatarVisible(boolean visible) {
        // The parent may change the avatar's visibility, so it is forced back to INVISIBLE
        // afterwards; INVISIBLE keeps its space, so the bubble stays aligned with others.
        super.setAvatarVisible(visible);

        avatar.setVisibility(View.INVISIBLE);
    }

    @Override
    void setAlignment(boolean mine) {
        // setAlignment also runs after the parent logic, so the avatar stays hidden after either
        // call.
        super.setAlignment(mine);

        avatar.setVisibility(View.INVISIBLE);
    }

    public final void startAnimation() {
        applyThemeBackground();

        // Across a 1500 ms cycle each dot rests from 0 to 750 ms, rises 5 pixels to translationY
        // -5 at 1125 ms, and drops back to 0 at 1500 ms.
        Keyframe kf0 = Keyframe.ofFloat(0f, 0);
        Keyframe kf1 = Keyframe.ofFloat(.5f, 0);
        Keyframe kf2 = Keyframe.ofFloat(.75f, -5);
        Keyframe kf3 = Keyframe.ofFloat(1f, 0);
        // One PropertyValuesHolder serves all three animators, and each applies it to its own dot.
        PropertyValuesHolder pvhTranslateY = PropertyValuesHolder.ofKeyframe("translationY", kf0, kf1, kf2, kf3);

        // Each dot bounces with a growing delay so the bounce travels across them
        ObjectAnimator animator1 = ObjectAnimator.ofPropertyValuesHolder(dot1, pvhTranslateY);
        animator1.setDuration(1500);
        animator1.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator animator2 = ObjectAnimator.ofPropertyValuesHolder(dot2, pvhTranslateY);
        animator2.setDuration(1500);
        // Delays of 0, 250 and 500 ms put each dot a sixth of a cycle behind the one before it.
        animator2.setStartDelay(250);
        animator2.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator animator3 = ObjectAnimator.ofPropertyValuesHolder(dot3, pvhTranslateY);
        animator3.setDuration(1500);
        animator3.setStartDelay(500);
        animator3.setRepeatCount(ValueAnimator.INFINITE);

        animator1.start();
        animator2.start();
        animator3.start();
    }
}
