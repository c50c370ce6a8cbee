package com.mellevia.controllers;

import com.mellevia.structures.CoordGeog;
import com.mellevia.structures.POINT2R;

import java.io.Serializable;

/** @ingroup Controllers
 * Класс для записи в файл одной точки маршрута
 */
public class WayPointRecord implements Serializable {
	/**
	 * id версии для сереализации 
	 */
	private static final long serialVersionUID = -6733878775402284948L;

	public POINT2R		ptGeog;				///< Координаты записи		
	public String id;						///< id
	public String 		desc;				///< Описание
	public int 			heading_icon;		///< Пеленг
	public long 		distance;			///< Дистанция

	/**
	 * Конструктор по умолчанию
	 */
	public WayPointRecord () {
		ptGeog = new POINT2R();
		id = "";
		desc = "";
		heading_icon = 0;
		distance = 0;
	}
	/**
	 * Копирование
	 * @param aData - WayPointRecord для копирования
	 */
	public WayPointRecord (WayPointRecord aData) {
		ptGeog = new POINT2R();
		// ptGeog is a fresh object so the copy does not share coordinates with the source.
		ptGeog.set(aData.ptGeog);
		id = aData.id;
		desc = aData.desc;
		heading_icon = aData.heading_icon;
		distance = aData.distance;
	}
	/**
	 * Сохраняет поля в aData
	 * @param aData - WayPointRecord для копирования
	 */
	public void get(WayPointRecord aData) {
		//точка
		aData.ptGeog.set(ptGeog);
		//описание
		aData.id = id;
		// Strings are shared by reference; they are immutable, so this matches a copy.
		aData.desc = desc;
		aData.heading_icon = heading_icon;
		aData.distance = distance;
	}
	/**
	 * Сохраняет в струтуру поля из aData
	 * @param aData - CoordGeog для сохранения
	 */
	public void set(CoordGeog aData) {
		if (aData != null) {
			//точка
			ptGeog.setLocation(aData.getLat(), aData.getLon(), aData.getH());
		}
	}
	/**
	 * Сохраняет в струтуру поля из aData
	 * @param aData - WayPointRecord для сохранения
	 */
	public void set(WayPointRecord aData) {
		if (aData != null) {
			//точка
			ptGeog.set(aData.ptGeog);
			//описание
			id = aData.id;
			desc = aData.desc;
			heading_icon = aData.heading_icon;
			distance = aData.distance;
		}
	}
	/**
	 * Сохраняет поля в aData
	 * @param aData - POINT2R для копирования
	 */
	public void get(POINT2R aData) {
		aData.set(ptGeog);
	}

	/**
	 * Сохраняет в струтуру поля из aData
	 * @param aData - POINT2R для сохранения
	 */
	public void set(POINT2R aData) {
		if (aData != null) {
			//точка
			ptGeog.set(aData);
		}
	}
	/**
	 * Проверка на равенство
	 * @param aData - WayPointRecord для сравнения
	 */
	public boolean isEqual(WayPointRecord aData) {
		// heading_icon and distance are not compared, so records differing only in them count as
		// equal. A null argument throws.
		return ptGeog.isEqual(aData.ptGeog) && id.equals(aData.id) && desc.equals(aData.desc);
	}
	/**
	 * Проверка на равенство id
	 * @param aData - String для сравнения
	 */
	public boolean isEqual(String aData) {
		return id.equals(aData);
	}
}
