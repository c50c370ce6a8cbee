package com.mellevia.draw_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

/** Класс для всех Graphic Layer.
* @ingroup draw_view_layers
*/
public class DrawItem {
	/**
	 * The counter is static and shared by all instances; it counts only items whose bitmap
	 * decoded.
	 */
	private static int count = 0;					///< Количество созданных объектов
	private Bitmap img = null;						///< Изоброжение
	private int coordX = 0;							///< X
	private int coordY = 0;							///< Y
	/**
	 * Half of a 48-pixel icon is used until a bitmap loads; after that it is half the real bitmap
	 * size.
	 */
	private int toCenterX = 24;						///< Расстояние до центра по X
	private int toCenterY = 24;						///< Расстояние до центра по Y
	private int message = -1;						///< Сообщение, которое будет отправленно, если объект попадет под курсор
	private int id = 0;								///< Индентификатор объекта
	private int positionFlag = 0;					///< Placement позиция. О какой точке изоброжение читаеться
	private boolean canMove = false;				///< Может ли изоброжение быть перемещено
	private boolean visible = true;					///< Видимость
	private boolean longPoush = false;				///< Послать сообщение при долгом нажатии
	
	/** Конструкторы
	 * @param[in] drawable - id рисунка для вставки
	*/
	public DrawItem (Context context, int drawable) {
		setDrawItem(context, drawable);
	}
	/** Конструкторы
	* @param[in] drawable - id рисунка для вставки
	* @param[in] placement - Placement позиция. О какой точке изоброжение читаеться
	* @param[in] msg - сообщения, которое будет отправленно, если объект попадет под курсор
	* @param[in] canMove - разрешение на перемещение
	*/
	public DrawItem (Context context, int drawable, int placement, int msg, boolean canMove) {
		setDrawItem (context, drawable, placement, msg, canMove);
	}
	/** Конструкторы
	* @param[in] drawable - id рисунка для вставки
	* @param[in] placement - Placement позиция. О какой точке изоброжение читаеться
	* @param[in] msg - сообщения, которое будет отправленно, если объект попадет под курсор
	* @param[in] canMove - разрешение на перемещение
	* @param[in] longPoush - послать сообщение при долгом нажатии
	*/
	public DrawItem (Context context, int drawable, int placement, int msg, boolean canMove, boolean longPoush) {
		this.longPoush = longPoush;
		setDrawItem (context, drawable, placement, msg, canMove);
	}
	/** Конструкторы
	* @param drawable - id рисунка для вставки
	* @param point - координаты на static виджете
	*/
	public DrawItem (Context context, int drawable, Point point) {
		coordX = point.x;
		coordY = point.y;
		setDrawItem(context, drawable);
	}
	/** Конструкторы
	* @param drawable - id рисунка для вставки
	* @param msg - сообщения, которое будет отправленно, если объект попадет под курсор
	* @param canMove - разрешение на перемещение
	*/
	public DrawItem (Context context, int drawable, int msg, boolean canMove) {
		this.message = msg;
		this.canMove = canMove;
		setDrawItem(context, drawable);
	}
	/** Конструкторы
	* @param drawable - id рисунка для вставки
	* @param point - координаты на static виджете
	* @param msg - сообщения, которое будет отправленно, если объект попадет под курсор
	* @param canMove - разрешение на перемещение
	*/
	public DrawItem (Context context, int drawable, Point point, int msg, boolean canMove) {
		coordX = point.x;
		coordY = point.y;
		this.message = msg;
		this.canMove = canMove;
		setDrawItem(context, drawable);
	}
	/**
	* @param[in] drawable - id рисунка для вставки 
	* @param[in] placement - Placement позиция. О какой точке изоброжение читаеться 
	* @param[in] msg - сообщения, которое будет отправленно, если объект попадет под курсор 
	* @param[in] canMove - разрешение на перемещение 
	*/
	private void setDrawItem (Context context, int drawable, int placement, int msg, boolean canMove) {
		// Items built with a placement start at -1,-1, not at a given point.
		coordX = -1;
		coordY = -1;
		this.message = msg;
		this.canMove = canMove;
		this.positionFlag = placement;
		setDrawItem(context, drawable);		
	}
	/**
	 * инициализация
	 * @param drawable - id рисунка для вставки
	 */
	private void setDrawItem(Context context, int drawable) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (opts != null) {
			// These options are never passed to decodeResource, so the full bitmap is decoded.
			opts.inJustDecodeBounds = true;
			img = BitmapFactory.decodeResource(context.getResources(), drawable);
		    // If decoding fails, img stays null, the id stays 0 and the count does not grow.
		    if (img != null) {
				// Integer division: a 25-pixel wide image gives toCenterX 12.
				toCenterX = img.getWidth() / 2;
				toCenterY = img.getHeight() / 2;
				id = count;
				count++;
		    }
		}
	}
	/** Включение видимости слоя 
	 * @param[in] value - значение, которое присваиваем видимости
	*/
	public void setVisible(boolean value) {
		visible = value;
	}
	/** Возвращает значение видимости
	*/
	public boolean getVisible() {
		return visible;
	}
	/**
	 * Возвращает значение позиции
	 */
	public int getPositionFlag() {
		return positionFlag;
	}
	/**
	 * Возвращает количество созданных объектов
	 */
	public static int getCount() {
		return count;
	}
	// перемещения минимальной точки изображения
	/**
	 * Уставновка значения по X
	 * @param[in] newValue
	 */
	void setX(int newValue) {
		coordX = newValue;
	}
	/* Устанавливает по центральной оси 
	 * @param[in] newValue
	 */
	void setCenterX(int newValue) {
		// coordX is the left edge, so the centre is moved by half the width; a centre of 100 with
		// width 48 stores 76.
		coordX = newValue - toCenterX;
	}
	/**
	 * Возвращает значение по оси X
	 */
	public int getX() {
		return coordX;
	}
	/**
	 * Возвращает центральную точку по оси X
	 */
	public int getCenterX() {
		return coordX + toCenterX;
	}
	/**
	 * Расстояние до центра по оси X
	 */
	public int getToCenterX() {
		return toCenterX;
	}

	// перемещения минимальной точки изображения
	/**
	 * Уставновка значения по Y
	 * @param[in] newValue
	 */
	void setY(int newValue) {
		coordY = newValue;
	}
	/* Устанавливает по центральной оси 
	 * @param[in] newValue
	 */
	void setCenterY(int newValue) {
		coordY = newValue - toCenterY;
	}
	/**
	 * Возвращает значение по оси Y
	 */
	public int getY() {
		return coordY;
	}
	/**
	 * Возвращает центральную точку по оси Y
	 */
	public int getCenterY() {
		return coordY + toCenterY;
	}
	/**
	 * Расстояние до центра по оси Y
	 */
	public int getToCenterY() {
		return toCenterY;
	}

	/**
	 * Установка в центральную точку
	 * @param[in] newValueX - по оси X
	 * @param[in] newValueY - по оси Y
	 */
	void setCenterXY(int newValueX, int newValueY) {
		// This sets both axes the same way as setCenterX and setCenterY.
		coordX = newValueX - toCenterX;
		coordY = newValueY - toCenterY;
	}
	/**
	 * Возвращает идентификатор объекта
	 */
	public int getID() {
		return id;
	}
	/**
	 * Возвращает значение сообщения
	 */
	public int getMessage() {
		return message;
	}
	/**
	 * Может ли изображение быть перемещено
	 */
	public boolean getCanMove() {
		return canMove;
	}
	/**
	 * необходимо отлавливать сообщение при долгом нажатии
	 */
	public boolean getLongPoush() {
		return longPoush;
	}
	/**
	 * Возвращает изоброжение в формате Bitmap
	 */
	public Bitmap getBitmap() {
		return img;
	}
}
