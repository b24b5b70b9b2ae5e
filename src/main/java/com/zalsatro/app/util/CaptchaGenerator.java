/*
 * Renders a 300x100 bitmap showing four random lowercase letters, each with its own random color,
 * optional fake bold and skew, placed at a randomly advancing cursor, then adds one noise line.
 * drawCaptcha picks the text and stores it in code so getCode can return it afterwards;
 * generateCode on its own returns letters without storing them. The shared builder is reused by
 * generateCode and randomColor, so each clears it before appending.
 */
package com.zalsatro.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class CaptchaGenerator {

    /**
     * Created lazily by getInstance; the constructor stays public, so separate instances can also
     * exist.
     */
    private static CaptchaGenerator instance;

    // 随机生成4个字母验证码
    private static final char[] LETTERS = new char[]{
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
            'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
            'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
            'y', 'z'};

    private Random random;
    private String code;
    private StringBuilder builder;
    /**
     * Baseline of the next glyph: drawCaptcha resets both to 0 and moveCursor advances them before
     * each character is drawn.
     */
    private int x, y;

    public CaptchaGenerator() {
        builder = new StringBuilder();
        random = new Random();
    }

    public static CaptchaGenerator getInstance() {
        if (instance == null) {
            instance = new CaptchaGenerator();
        }
        return instance;
    }

    /**
     * 绘制干扰线
     *
     * @param canvas 画布
     * @param paint  画笔
     */
    private void drawNoiseLine(Canvas canvas, Paint paint) {
        // 干扰线颜色
        paint.setColor(randomColor());
        // 干扰线起始点
        int startX = random.nextInt(300);
        int startY = random.nextInt(100);
        // 干扰线结束点
        int stopX = random.nextInt(300);
        int stopY = random.nextInt(100);
        // 细一点的干扰线
        paint.setStrokeWidth(1);
        // 绘制干扰线
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    /**
     * 验证码文字样式与随机倾斜
     *
     * @param paint 画笔
     */
    private void randomizeTextStyle(Paint paint) {
        // 文字颜色
        paint.setColor(randomColor());
        // 随机是否加粗
        paint.setFakeBoldText(random.nextBoolean());
        // 随机倾斜度
        float skewX = random.nextInt(11) / 10f;
        // 随机正负
        skewX = random.nextBoolean() ? skewX : -skewX;
        // 设置倾斜度
        paint.setTextSkewX(skewX);
    }

    /**
     * 随机偏离当前基准值
     */
    private void moveCursor() {
        // 计算下一个字符位置
        x += 40 + random.nextInt(30);
        // 下一个字符竖直方向偏离上一个字符
        y = 70 + random.nextInt(15);
    }

    /**
     * 随机颜色
     *
     * @return 返回一个随机RGB颜色
     */
    private int randomColor() {
        builder.delete(0, builder.length()); // 移除之前保存的结果
        String rgb;
        // Three two-digit hex components form an RRGGBB string; nextInt(0xFF) yields 0 to 254, so
        // for example 10, 200, 3 become 0a, c8, 03 and parse to #0ac803.
        for (int i = 0; i < 3; i++) {
            // 将10进制颜色值转换成16进制
            rgb = Integer.toHexString(random.nextInt(0xFF));
            // 把单个字符的颜色值补0，如A变成0A
            if (rgb.length() == 1) {
                rgb = "0" + rgb;
            }
            builder.append(rgb);
        }
        return Color.parseColor("#" + builder.toString());
    }

    /**
     * 获得验证码的值
     *
     * @return 返回验证码的值
     */
    public String getCode() {
        return this.code;
    }

    /**
     * 生成验证码
     *
     * @return 返回验证码的值
     */
    public String generateCode() {
        // Clears the builder shared with randomColor; the result is returned but not stored in
        // code, so getCode reflects only the last drawCaptcha call.
        builder.delete(0, builder.length());
        for (int i = 0; i < 4; i++) {
            builder.append(LETTERS[random.nextInt(LETTERS.length)]);
        }
        return builder.toString();
    }

    /**
     * 绘制验证码图片
     *
     * @return 返回绘制好的验证码图片
     */
    public Bitmap drawCaptcha() {
        // x must be reset because moveCursor adds to it; without this a second call would start
        // where the previous image ended.
        this.x = this.y = 0; // 初始化画笔坐标
        // 初始化画布
        Bitmap image = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // 创建验证码文本
        code = generateCode();
        // 设置背景色
        canvas.drawColor(Color.rgb(223, 223, 223));
        // 初始化画笔
        Paint paint = new Paint();
        // 设置字体大小
        paint.setTextSize(80);
        // For each letter the paint is restyled and the cursor moved before drawing: x grows by 40
        // to 69 per letter, so the first baseline x is 40 to 69 and the fourth 160 to 276, while y
        // is recomputed each time as 70 to 84.
        for (int i = 0; i < code.length(); i++) {
            randomizeTextStyle(paint);
            // moveCursor()必须在drawText()前
            moveCursor();
            canvas.drawText(code.charAt(i) + "", x, y, paint);
        }
        // Reuses the letters' paint; drawNoiseLine sets its own color and stroke width and picks
        // both endpoints inside the 300x100 bitmap.
        for (int i = 0; i < 1; i++) {
            drawNoiseLine(canvas, paint);
        }
        // 保存全部元素
        canvas.save(Canvas.ALL_SAVE_FLAG);
        // 恢复画布
        canvas.restore();
        // code now holds exactly the letters drawn on this bitmap.
        return image;
    }

}
