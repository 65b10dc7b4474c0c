/*
 * Pages card images in a ViewPager and wraps around when there is more than one card. getCount
 * then reports Integer.MAX_VALUE, and every position is reduced modulo the card count to index the
 * three parallel arrays. A slot whose id is "ADD" shows its image as is and swaps images while
 * pressed. Every other card is drawn with a blurred drop shadow by createShadowBitmap. Tapping a
 * page's image sends a permission-guarded broadcast carrying that card's id.
 */
package com.wellevel.mpost.view.card;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellevel.mpost.R;

/**
 * 카드 보유 / 주카드 설정 뷰페이저
 */
@Deprecated
public class CardPagerAdapter extends PagerAdapter {

	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * Fixed at construction from cardIds.length, so a null cardIds array throws in the
	 * constructor. The other two arrays must be at least this long.
	 */
	private int count = 0;
	private String[] cardIds;
	private Bitmap[] cardImages;
	private String[] cardNames;
	
	public CardPagerAdapter(Context context, String []cardIds, Bitmap []cardImages, String[] cardNames) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        count = cardIds.length;
        this.cardIds = cardIds;
        this.cardImages = cardImages;
        this.cardNames = cardNames;
	}
	
	/**  
	 * bitmap 형태로 그림자를 그린다.  
	 */
	public  Bitmap createShadowBitmap(Bitmap bmp1, int height, int width , 
			int color, int size, float dx, float dy){  
		Bitmap dest = null;
		Bitmap shadow = null;

		//shadow 
		shadow = Bitmap.createBitmap(width, 
				height, Bitmap.Config.ALPHA_8);  

		// The image is fitted, centered, into the target shrunk by the offset plus 5 and 2 pixels.
		// For a 100x60 bitmap with dx=dy=3, the box is 92x55, the scale is min(0.92, 0.917), and
		// the image is drawn at about 91.7x55.
		Matrix scaleToFit = new Matrix();  
		RectF src = new RectF(0,0,bmp1.getWidth(),bmp1.getHeight());  
		RectF dst = new RectF(0,0,width-dx-5,height-dy-2);  
		scaleToFit.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);  

		Matrix dropShadow = new Matrix(scaleToFit);
		dropShadow.postTranslate(dx, dy);  
		Canvas shadowCanvas = new Canvas(shadow);  
		Paint shadow1Paint = new Paint(Paint.ANTI_ALIAS_FLAG);  

		// The image's alpha is drawn first. The shifted copy is then drawn with SRC_OUT, which
		// keeps only the parts of it that fall outside the original, leaving the shadow edge.
		shadowCanvas.drawBitmap(bmp1, scaleToFit, shadow1Paint);  
		shadow1Paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.SRC_OUT ) );  
		shadowCanvas.drawBitmap(bmp1, dropShadow, shadow1Paint);  
		final BlurMaskFilter filter = new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL);  


		// The blur paint tints the alpha-only mask with the given color and softens it by the size
		// radius.
		Paint ptBlur = new Paint();
		ptBlur.reset();
		ptBlur.setAntiAlias(true);
		ptBlur.setColor(color);
		ptBlur.setMaskFilter( filter );
		ptBlur.setFilterBitmap(true);

		dest = Bitmap.createBitmap( width, 
				height,
				Bitmap.Config.ARGB_8888  
				);


		// The blurred shadow goes down first, then the unshifted image on top, so the image covers
		// the inner part of the shadow.
		Canvas maskBlurCanvas = new Canvas(dest);
		maskBlurCanvas.drawBitmap( 
				shadow,
				0,
				0,
				ptBlur    
				);

		maskBlurCanvas.drawBitmap( 
				bmp1,
				scaleToFit,
				null   
				);

		// Only the temporary mask is recycled. bmp1 stays with the caller.
		shadow.recycle();
		return dest;
	}  
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View)object);
	}

	@Override
	public void finishUpdate(View container) {
		
	}

	@Override
	public int getCount() {
		// With one card or none, the real count is used, so a single card never wraps.
		if(this.count > 1){
			return Integer.MAX_VALUE;
		} else {
			return this.count;
		}
	}

    @Override
    public Object instantiateItem(View container, int position) {
        // 인플레이션으로 view 객체 가져오기
        View v = inflater.inflate(R.layout.card_manager_adapter, null);
        // Any exception while filling the page is swallowed, so the view is still added and
        // returned, possibly partly filled.
        try {
            // 더미 등록 아이콘일때
            if (this.cardIds[position % this.count].equals("ADD")) {

                ((ImageView) v.findViewById(R.id.card_manager_adapter_img))
                        .setImageBitmap(cardImages[position % this.count]);

                v.findViewById(R.id.card_manager_adapter_img).setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Inside this listener v is the touched image itself, and findViewById on
                        // a view returns that view when the id matches. Returning false lets the
                        // click listener still fire.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                ((ImageView) v.findViewById(R.id.card_manager_adapter_img))
                                        .setImageResource(R.drawable.btn_add_maincard_on);
                                break;

                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_OUTSIDE:
                                ((ImageView) v.findViewById(R.id.card_manager_adapter_img))
                                        .setImageResource(R.drawable.btn_add_maincard_off);
                                break;
                        }
                        return false;
                    }
                });
                v.findViewById(R.id.card_manager_adapter_search).setVisibility(View.GONE);
            } else {
                // The shadow bitmap has the same size as the source image, with a blur of 2 and an
                // offset of 3 pixels right and down.
                Bitmap changeCardImage = createShadowBitmap(cardImages[position % this.count],
                        cardImages[position % this.count].getHeight(),
                        cardImages[position % this.count].getWidth(), Color.parseColor("#333333"),
                        2, 3.0f, 3.0f);
                ((ImageView) v.findViewById(R.id.card_manager_adapter_img))
                        .setImageBitmap(changeCardImage);

                v.findViewById(R.id.card_manager_adapter_search).setVisibility(View.VISIBLE);
            }

            v.findViewById(R.id.card_manager_adapter_img).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Null or empty ids are ignored. An "ADD" id passes this check and is
                    // broadcast like any card id.
                    if (cardIds == null || cardIds.length <= 0 || cardIds[position % CardPagerAdapter.this.count] == null
                            || cardIds[position % CardPagerAdapter.this.count].equals("")) {
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setAction("com.wellevel.mpost.card.ACTION_FLICKING_LAYOUT_CLICK");
                    intent.addCategory(context.getPackageName());
                    intent.putExtra("cardId", cardIds[position % CardPagerAdapter.this.count]);
                    // Only receivers holding the named permission get the intent, and its category
                    // is this app's package name.
                    context.sendBroadcast(intent, "my.wellevel.mpost.PERMISSION");
                }
            });

            TextView nameView = (TextView) v.findViewById(R.id.card_manager_adapter_name);
            nameView.setText(cardNames[position % this.count]);
        } catch(Exception ee) {
        }
        ((ViewPager)container).addView(v, 0);
        
        return v;
    }

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager has no adapter state to restore.
		return null;
	}

	@Override
	public void startUpdate(View container) {
		
	}
	
}
