/*
 * Shows a flash icon as a child view of a ScanView and positions it relative to the scan area. The
 * constructor reads a raw resource, Base64-decodes the read buffer into a bitmap wrapped in a
 * drawable, checks the SHA-512 of the decoded bytes against a fixed hex digest, and dims the view.
 * placeNearRect and placeAtAlignment both size the icon to 150 dp wide at its intrinsic aspect
 * ratio and compute bounds against the parent's camera view. Each then sets those bounds on the
 * drawable and invalidates, so onDraw paints the icon there. Both placement methods require the
 * view's parent to be a ScanView.
 */
package io.anyline2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;

import at.nineyards.anyline.R;

import io.anyline2.util.DimensUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class FlashIconView extends View {

    private BitmapDrawable flashDrawable;

    FlashIconView(Context context) {
        super(context);

        // The resource is copied chunk by chunk into the byte array stream, and try-with-resources
        // closes both streams.
        try (InputStream inputStream = context.getResources().openRawResource(R.raw.al_d6f3e042d13f4cc06b77dbdb2d2dcebaf46326e6); ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            int length = 0;
            byte[] buffer = new byte[7137];
            while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
                byteArrayOutputStream.write(buffer, 0, length);
            }
            byteArrayOutputStream.flush();
            byte[] flashIconBytes = Base64.decode(buffer, 0);
            Bitmap flashIconButton = BitmapFactory.decodeByteArray(flashIconBytes, 0, flashIconBytes.length);

            flashDrawable = new BitmapDrawable(context.getResources(), flashIconButton);

            // verify icon integrity
            check(flashIconBytes, "c1baa419cda48a146826215a955add5b32c8812ddaf1498bbea5a860e5e0b9c5cba6085c6b567767769c9d94e96d233e47f70bd62926e08ecf523bc9ffd90c84");

            // The alpha applies to the whole view, so the icon is drawn at 60% opacity.
            setAlpha(0.6f);
        } catch (IOException e) {
            // read errors are ignored
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws within the bounds set by the last placement call; before any placement the
        // drawable has empty default bounds, so nothing appears.
        flashDrawable.draw(canvas);
    }

    /**
     * Places the icon below the rect, right-aligned with a half-padding inset. An icon wider than
     * the rect is centred on it and clamped inside the camera view. With no room below, the icon
     * moves inside the rect's bottom edge if the rect is at least icon width plus half padding
     * wide and three icon heights tall. Failing that, it goes above the rect if it fits there, and
     * otherwise stays below.
     */
    final void placeNearRect(RectF rectF) {
        int padding = DimensUtil.getPixFromDp(this.getContext(), 8);
        int halfPadding = padding / 2;

        int srWidth = Math.round(rectF.right - rectF.left);
        int srHeight = Math.round(rectF.bottom - rectF.top);

        ScanView sv = ((ScanView) getParent());
        View cameraView = sv.getCameraView();

        int containerHeight = cameraView.getHeight();

        float sdRatio = (float) flashDrawable.getIntrinsicWidth() / flashDrawable.getIntrinsicHeight();
        int sdWidth = DimensUtil.getPixFromDp(this.getContext(), 150);
        int sdHeight = Math.round(sdWidth / sdRatio);

        int sdTop = Math.round(rectF.bottom + padding);
        int sdRight = Math.round(rectF.right - halfPadding);

        if (sdWidth > srWidth) {
            // Centres the icon on the rect: a rect with right 300 and width 100 has its centre at
            // 250, so an icon 150 wide gets sdRight 325, before clamping to the camera view's
            // right and left edges.
            sdRight = Math.round(Math.round(rectF.right - ((float) srWidth / 2)) + ((float) sdWidth / 2));
            if (sdRight > cameraView.getRight()) {
                sdRight = Math.round(cameraView.getRight() - halfPadding);
            }
            if (sdRight - sdWidth < cameraView.getLeft()) {
                sdRight = Math.round(cameraView.getLeft() + halfPadding + sdWidth);
            }
        }

        // For example, an icon 150 px wide with a 3:1 intrinsic ratio is 50 px tall, so a rect
        // shorter than 150 px counts as too small.
        boolean srTooSmall = srHeight < 3 * sdHeight;
        boolean srTooThin = srWidth < (sdWidth + halfPadding);
        boolean enoughSpaceBelow = sdTop + padding + sdHeight <= containerHeight;
        boolean enoughSpaceAbove = rectF.top - (halfPadding + sdHeight) > cameraView.getTop();

        if (!enoughSpaceBelow && !srTooThin && !srTooSmall) {
            // Puts the icon inside the rect, with its bottom half a padding above the rect's
            // bottom edge.
            sdTop = Math.round(rectF.bottom - sdHeight - halfPadding);
        } else if (!enoughSpaceBelow && enoughSpaceAbove) {
            sdTop = Math.round(rectF.top - (halfPadding + sdHeight));
        }

        int sdBottom = sdTop + sdHeight;
        int sdLeft = sdRight - sdWidth;
        // Final clamp: a left edge at or beyond the camera view's left shifts the icon to half a
        // padding inside it, keeping its width.
        if (sdLeft <= cameraView.getLeft()) {
            sdLeft = cameraView.getLeft() + halfPadding;
            sdRight = sdLeft + sdWidth;
        }

        flashDrawable.setBounds(sdLeft, sdTop, sdRight, sdBottom);
        this.invalidate();
    }

    /**
     * The left edge is always the container width minus the icon width minus half padding, so the
     * horizontal part of the alignment has no effect. Alignments in the TOP group put the top at
     * containerHeight - sdHeight - halfPadding. The BOTTOM group and any other value put it at
     * halfPadding.
     */
    final void placeAtAlignment(FlashConfig.FlashAlignment alignment) {
        int padding = DimensUtil.getPixFromDp(this.getContext(), 8);
        int halfPadding = padding / 2;

        ScanView sv = ((ScanView) getParent());
        View cameraView = sv.getCameraView();

        int containerWidth = cameraView.getWidth();
        int containerHeight = cameraView.getHeight();

        float sdRatio = (float) flashDrawable.getIntrinsicWidth() / flashDrawable.getIntrinsicHeight();
        int sdWidth = DimensUtil.getPixFromDp(this.getContext(), 150);
        int sdHeight = Math.round(sdWidth / sdRatio);

        int sdTop = -1;
        int sdLeft = containerWidth - sdWidth - halfPadding;

        switch (alignment) {
            case TOP:
            case TOP_LEFT:
            case TOP_RIGHT:
                // For example, a container height of 1000, an icon height of 50 and a half padding
                // of 4 give a top of 946.
                sdTop = containerHeight - sdHeight - halfPadding;
                break;
            case BOTTOM:
            case BOTTOM_LEFT:
            case BOTTOM_RIGHT:
            default:
                sdTop = halfPadding;
                break;
        }

        int sdBottom = sdTop + sdHeight;
        int sdRight = sdLeft + sdWidth;

        flashDrawable.setBounds(sdLeft, sdTop, sdRight, sdBottom);
        this.invalidate();
    }

    /**
     * Hashes the bytes with SHA-512 and compares the lowercase hex form with the expected string.
     * A mismatch, or a missing SHA-512 provider, throws a RuntimeException with no message. That
     * exception propagates out of the constructor, which catches only IOException.
     */
    private static void check(byte[] bytesToCheck, String expectedSha512) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            digest.update(bytesToCheck);
            String sha512 = toHexString(digest.digest());
            if (!sha512.equals(expectedSha512)) {
                throw new RuntimeException();
            }
        } catch (NoSuchAlgorithmException e) {
            // Do not leak exception details
            throw new RuntimeException();
        }
    }

    private static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // For a byte, %02x formats the unsigned value padded to two digits, so -1 becomes "ff"
            // and 10 becomes "0a".
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
