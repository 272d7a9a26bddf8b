package ads.view;

/**
 * {@link FlippableView}의 디자인 유형 
 */
public enum FlipDirection {
	NONE,
	FLIP_HORIZONTAL,
	FLIP_VERTICAL
	
}
