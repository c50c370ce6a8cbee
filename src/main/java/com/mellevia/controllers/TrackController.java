package com.mellevia.controllers;

import android.graphics.Path;
import android.graphics.Point;
import android.os.AsyncTask;

import com.google.android.maps.Projection;
import com.mellevia.Vodilka;
import com.mellevia.gpx_kml.GpxUtils;
import com.mellevia.gpx_kml.KmlUtils;
import com.mellevia.map.MapRasterController;
import com.mellevia.structures.CoordGeog;
import com.mellevia.structures.POINT2R;
import com.mellevia.structures.TrackRecord;
import com.mellevia.utils.CalculatorGeo;
import com.mellevia.utils.Flags;
import com.mellevia.utils.FormaTer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Track state is held in static fields, so every instance shares the same active track (the one
 * being recorded) and the same opened track (the one loaded for viewing). Background tasks load
 * and write the active track, so the methods that touch it are synchronized.
 */
public class TrackController
{
	private static boolean trackOptimization = true;
	private static boolean writeTrackPointRunning = false;
	private static boolean writeError = false;
	private static boolean writeZero = false;

	
	private static int m_iActiveCount = 0;
	private static int m_iOpenCount = 0;
	
	private static double m_dActiveDist = 0;
	private static double m_dOpenDist = 0;
	
	private static String m_strActive = "";
	private static String m_strOpen = "";

	private static ArrayList<CoordGeog> m_ActiveTrack = new ArrayList<CoordGeog>();
	private static ArrayList<CoordGeog> m_OpenTrack = new ArrayList<CoordGeog>();
	
	private static TrackFile aFile = new TrackFile();
	private static TrackFile aActiveFile = new TrackFile();
	
	private static POINT2R m_ptGeogLastWrite = new POINT2R();
	private static POINT2R m_ptGeogLast =  new POINT2R(); 

	private static TrackPointsOptimization trackPointsOptimization = new TrackPointsOptimization();
	private CalculatorGeo calculatorGeo;
	
	public TrackController()
	{
		calculatorGeo = new CalculatorGeo();
	}
	
	public void Initialize()
	{
		ClearActiveTrack();
		ClearOpenTrack();
		// The two arguments are passed unchanged to the optimizer; their meaning lies in
		// TrackPointsOptimization.
		trackPointsOptimization.TrackPointsOptimizationInit(10, 10);
	}
	
	public void unInitialize()
	{
		ClearActiveTrack();
		ClearOpenTrack();
	}
	
	 // установка флага оптимизации трэков
	public void setTrackOptimization(boolean trackOptimization)
	 {
		 TrackController.trackOptimization = trackOptimization;
	 }
	
	 public String getActiveFileName()
	 {
		 return m_strActive;
	 }
	
	// подгрузка файла трэка
	// при подгрузке текущих треков создадим буфер в памяти для отрисовки
	public synchronized void Open(String szName, boolean fileType)
	{
		// текущий активный трек
		if(fileType)
			{
				ClearActiveTrack();
				m_strActive = szName;
				// если открываем текущий трек, который открыт как обычный, закрыть его обычным способом
				if(m_strActive.equals(m_strOpen))
					ClearOpenTrack();
				aActiveFile.Open(m_strActive, 2, true);
				if(aActiveFile.ReadHeader() > 0)
				{
					TrackRecord aRec = new TrackRecord();
					while(aActiveFile.Read(aRec) > 0)
					{
						CoordGeog point = new CoordGeog();
						point.set(aRec);
						m_ActiveTrack.add(point);

						m_iActiveCount++;
					}
					m_dActiveDist = aActiveFile.GetLength(true);
					aActiveFile.setCalculatedAsTrue();
					aActiveFile.Close();
				}
				// может потребоваться добавить еще записей в файл
				aActiveFile.Open(m_strActive, 0, false);
			}
		// подгрузка трэка для обычной працы
		else 
		{
			ClearOpenTrack();
			// если выбираем уже записываемый трек, как обычный, ничего не делаем
			if(!m_strActive.equals(szName))
			{
				m_strOpen = szName;
				if(FormaTer.isGpxFile(m_strOpen))
				{
					GpxUtils gpxUtils = new GpxUtils();
					m_iOpenCount = gpxUtils.importTrack(m_strOpen, m_OpenTrack);
					m_dOpenDist = gpxUtils.GetLength();
				}
				else
				{
					// The header is read only when Open returns false, because || stops evaluating
					// once Open returns true.
					if(aFile.Open(m_strOpen, 2, true) || aFile.ReadHeader() > 0)
					{
						TrackRecord aRec = new TrackRecord();
						while(aFile.Read(aRec) > 0)
						{
							CoordGeog point = new CoordGeog();
							point.set(aRec);
							m_OpenTrack.add(point);
						}
						m_iOpenCount = aFile.GetSize(true);
						m_dOpenDist = aFile.GetLength(true);
					}
					aFile.Close();
				}
			}
		}
	}
	
	// старт загрузки файла трека
	// возвращает размер файла без заголовка, 1 или 0
	public synchronized long startLoad(String szName, boolean fileType)
	{
		File file = new File(szName);    
		long fileSize = file.length();

		// текущий активный трек
		if(fileType)
			{
				ClearActiveTrack();
				m_strActive = szName;
				// если открываем текущий трек, который открыт как обычный, закрыть его обычным способом
				if(m_strActive.equals(m_strOpen))
					ClearOpenTrack();
				aActiveFile.Open(m_strActive, 2, true);
				int headerSize = aActiveFile.ReadHeader();
				if(headerSize > 0)
					return (fileSize - headerSize);
			}
		// подгрузка трэка для обычной працы
		else 
		{
			ClearOpenTrack();
			// если выбираем уже записываемый трек, как обычный, ничего не делаем
			if(!m_strActive.equals(szName))
			{
				m_strOpen = szName;
				// When Open returns true, 1 is returned without reading the header.
				if(aFile.Open(m_strOpen, 2, true))
					return 1;
				long loadSize = fileSize - aFile.ReadHeader();
				if(loadSize > 0)
					return loadSize;
				aFile.Close();
			}
		}
		return 0;
	}
	
	// получение данных точки из файла
	public synchronized int getLoad(boolean fileType)
	{
		int dataSize = 0;
		TrackRecord aRec = new TrackRecord();
		// текущий активный трек
		if(fileType)
			{
				dataSize = aActiveFile.Read(aRec);
				// есть данные в файле
				if(dataSize > 0)
				{
					CoordGeog point = new CoordGeog();
					point.set(aRec);
					m_ActiveTrack.add(point);
				}
				// загрузка завершена
				else 
				{
					m_iActiveCount = aActiveFile.GetSize(true);
					m_dActiveDist = aActiveFile.GetLength(true);
					aActiveFile.setCalculatedAsTrue();
					aActiveFile.Close();
					aActiveFile.Open(m_strActive, 0, false);
				}
			}
		// подгрузка трэка для обычной працы
		else 
		{
			dataSize = aFile.Read(aRec);
			// есть данные в файле
			if(dataSize > 0)
			{
				CoordGeog point = new CoordGeog();
				point.set(aRec);
				m_OpenTrack.add(point);
			}
			else 
			{
				m_iOpenCount = aFile.GetSize(true);
				m_dOpenDist = aFile.GetLength(true);
				aFile.Close();
			}
		}
		return dataSize > 0 ? dataSize : 0;
	}
//---------------------------------------------------------------------------

	 // сохранить в файл так как указано
	public void saveActiveTrack(String fileName)
	{
		String curTrackName = m_strActive;
		ClearActiveTrack();
		// сохранить трек
		File curFile = new File(curTrackName);   
		File newFile = new File(fileName);   
		curFile.renameTo(newFile); 
	}
	
	// собственные функции ==========================================================
	private void ClearActiveTrack()
	{
		aActiveFile.Close();
		writeTrackPointRunning = false;
		writeError = false;
		m_ActiveTrack.clear();
		m_strActive = "";
		m_ptGeogLast.clear();
		m_ptGeogLastWrite.clear();
		m_iActiveCount = 0;
		m_dActiveDist = 0;
	}
	
	private void ClearOpenTrack()
	{
		aFile.Close();
		m_OpenTrack.clear();
		m_strOpen = "";
		m_iOpenCount = 0;
		m_dOpenDist = 0;
	}
	
	// Закрытие трэка
	public void Close(boolean curTrack)
	{
		if(curTrack)
			ClearActiveTrack();
		else 
			ClearOpenTrack();
	}
	
	// есть ли загруженный трек
	public boolean isLoaded()
	{
		return !((m_OpenTrack == null) || m_OpenTrack.isEmpty());
	}
	
	// есть ли записаный трек
	public boolean isRecorded()
	{
		// At least two points are needed before there is anything to draw as a recorded path.
		return !((m_ActiveTrack == null) || (m_ActiveTrack.size() <= 1));
	}
	
	// Загруженный путь. Вычисления по карте Google
	public boolean updateOpenTrack(Projection wrk, Path mTrackPath)
	{		
		long countProcess = 0, countPoints = 0;
		if(isLoaded())
		{
			Point screenPoint = new Point(-1, -1);
			for(CoordGeog point : m_OpenTrack)
			{
				if(point.isValide())
				{
					Vodilka.GooglePointGeog point2 = new Vodilka.GooglePointGeog(point.getLat(), point.getLon());
					wrk.toPixels(point2, screenPoint);
					// countProcess is reset at every invalid point, so the path starts a new
					// subpath with moveTo instead of drawing a line across the gap.
					if (countProcess++ < 1)
						mTrackPath.moveTo(screenPoint.x, screenPoint.y);
					else 
						mTrackPath.lineTo(screenPoint.x, screenPoint.y);
					countPoints++;
				}
				else 
					countProcess = 0;
			}
		}
		return (countPoints > 1);
	}
	public boolean updateOpenTrack(MapRasterController mapRasterController, Path mTrackPath)
	{		
		long countProcess = 0, countPoints = 0;
		if(isLoaded())
		{
			for(CoordGeog point : m_OpenTrack)
			{
				if(point.isValide())
				{
					Point screenPoint = mapRasterController.GeogToWnd(point.getLat(), point.getLon());
					if (countProcess++ < 1)
						mTrackPath.moveTo(screenPoint.x, screenPoint.y);
					else 
						mTrackPath.lineTo(screenPoint.x, screenPoint.y);
					countPoints++;
				}
				else 
					countProcess = 0;
			}
		}
		return (countPoints > 1);
	}

	// Текущий путь
	// Вычисления по карте Google
	public synchronized long updateActiveTrack (Projection wrk, Path mTrackPath)
	{		
		long countProcess = 0, countPoints = 0;
		if((m_ActiveTrack != null) && (m_ActiveTrack.size() > 1))
		{
			Point screenPoint = new Point(-1, -1);
			for(CoordGeog point : m_ActiveTrack)
			{
				if(point.isValide())
				{
					Vodilka.GooglePointGeog point2 = new Vodilka.GooglePointGeog(point.getLat(), point.getLon());
					wrk.toPixels(point2, screenPoint);
					if (countProcess++ < 1)
						mTrackPath.moveTo(screenPoint.x, screenPoint.y);
					else 
						mTrackPath.lineTo(screenPoint.x, screenPoint.y);
					countPoints++;
				}
				else 
					countProcess = 0;
			}
		}
		return countPoints;
	}
	public synchronized long updateActiveTrack (MapRasterController mapRasterController, Path mTrackPath)
	{		
		long countProcess = 0, countPoints = 0;
		if((m_ActiveTrack != null) && (m_ActiveTrack.size() > 1))
		{
			for(CoordGeog point : m_ActiveTrack)
			{
				if(point.isValide())
				{
					Point screenPoint = mapRasterController.GeogToWnd(point.getLat(), point.getLon());
					if (countProcess++ < 1)
						mTrackPath.moveTo(screenPoint.x, screenPoint.y);
					else 
						mTrackPath.lineTo(screenPoint.x, screenPoint.y);
					countPoints++;
				}
				else 
					countProcess = 0;
			}
		}
		return countPoints;
	}	

	// Добавить нулевую точку в список координат трека
	public synchronized boolean addZeroPointToTreck()
	{
		if(!writeZero)
		{
			CoordGeog point = new CoordGeog();
			m_ActiveTrack.add(point);
			writeToCurrentTreck();
			writeZero = true;
			return true;
		}
		return false;
	}
	
	// Добавить точку в трек
	public synchronized void AddToCurrentTreck(TrackRecord ptCurrent, boolean write)
	{
		// A point is stored only when no last point exists yet or the new one differs by more than
		// 1e-6. Writing is skipped while an earlier write is still running, so points that arrive
		// in the meantime stay in memory only.
		if (!m_ptGeogLast.isValid() || !m_ptGeogLast.isEqualDelta(ptCurrent, 0.000001))
		{
			m_ptGeogLast.set(ptCurrent);
			CoordGeog point = new CoordGeog();
			point.set(ptCurrent);
			m_ActiveTrack.add(point);
			// запись
			if(write && !writeTrackPointRunning && !writeError)
			{
				new writeTrackPointTask().execute(ptCurrent);
			}
			writeZero = false;
		}
	}	
	
	// запись нуля в файл
	private boolean writeToCurrentTreck()
	{
		TrackRecord ptCurrent = new TrackRecord();
		return writeTrackPoint(0.0, ptCurrent);
	}	
	// запись точки в файл
	private boolean writeToCurrentTreck(TrackRecord ptCurrent)
	{
		boolean writeStr = false;
		TrackRecord ptGeogWrite = new TrackRecord();
		double distance = 0.0;

		// With no active file, the default track is marked for deletion when the app exits and is
		// reopened asynchronously. The point is dropped meanwhile, which is no write error.
		if(m_strActive.isEmpty())
		{
			// удалить файл трека по умолчанию
			deleteDefaultTrack();
			// создать автотрек по умолчанию
			createDefaultTrack();
			return true;
		}
		
		// The first point after a reset only sets the reference point and is not written.
		if (!m_ptGeogLast.isValid())
		{
			m_ptGeogLast.set(ptCurrent);
			return true;
		}
		
		if (!trackOptimization)	
		{
			if (!m_ptGeogLastWrite.isValid())
			{
				writeStr = writeTrackPoint(distance, ptCurrent);
				if(writeStr)
					m_ptGeogLastWrite.set(ptCurrent);
				else 
					return false;
			}
			else 
			{
				distance = calculatorGeo.GetSmallDistanceFromTo(m_ptGeogLastWrite, ptCurrent);
				// Without optimization, a point is written only when it is at least 1.0 from the
				// last written point, in the units returned by GetSmallDistanceFromTo.
				if (distance >= 1.0)
				{
					writeStr = writeTrackPoint(distance, ptCurrent);
					if(writeStr)
						m_ptGeogLastWrite.set(ptCurrent);
					else 
						return false;
				}
			}
		}
		else 
		{
			ptGeogWrite.set(ptCurrent);
			if (trackPointsOptimization.CheckTrackPointsOptimization(ptGeogWrite))
			{
				if (m_ptGeogLastWrite.isValid())
					distance = calculatorGeo.GetSmallDistanceFromTo(m_ptGeogLastWrite, ptGeogWrite);
				// The optimizer may change ptGeogWrite, so the height and time are copied back
				// from the original fix.
				ptGeogWrite.h = ptCurrent.h;
				ptGeogWrite.setTime(ptCurrent.getTime());
				writeStr = writeTrackPoint(distance, ptGeogWrite);
				if(writeStr)
					m_ptGeogLastWrite.set(ptGeogWrite);
				else 
					return false;
			}
		}
		m_ptGeogLast.set(ptCurrent);
		return true;
	}
	
	// запись данных в файл
	private synchronized boolean writeTrackPoint(double distance,  TrackRecord ptGeugWrite)
	{
		boolean writeStr = false;
		// открыть файл активного трека, если он еще не открыт
		if (!m_strActive.isEmpty() && !aActiveFile.isOpen())
			aActiveFile.Open(m_strActive, 0, false);

		if(aActiveFile.isOpen())
		{
			aActiveFile.Append(ptGeugWrite, distance);
			
			m_iActiveCount = aActiveFile.GetSize(false);
			m_dActiveDist = aActiveFile.GetLength(false);
			
			writeStr = true;
		}
		return writeStr;
	}
	
	// удаляем дефолтный файл
	private void deleteDefaultTrack()
	{
		Flags flags = new Flags();
		String defaultTrackFileName = flags.getTrackDefaultFileName();
		// пометить дефолтный файл на удаление при выходе
		if(!defaultTrackFileName.isEmpty())
		{
			File delFile = new File(defaultTrackFileName);
			delFile.deleteOnExit();
		}
	}
	
	// создаем дефалтный файл
	private void createDefaultTrack()
	{
		openDefaultTrackTask createDefaultTrackTask = new openDefaultTrackTask();
		createDefaultTrackTask.execute();
	}
	
	// экспорт в GPX
	public boolean saveAsGpx(String st, String routeFileName)
	{
		boolean result = false;
		GpxUtils gpxUtils = new GpxUtils();
		try {
			result = gpxUtils.exportTrack(st, routeFileName, m_OpenTrack, FormaTer.getNameOnly(m_strOpen));
		} catch (IOException e) {
		}
		return result;
	}
	
	public boolean saveAsKml(String st, String kmlFilePath)
	{
		boolean result = false;
		KmlUtils kmlUtils = new KmlUtils(st, Vodilka.gbNavy);
		try {
			result = kmlUtils.exportTrack(kmlFilePath, m_OpenTrack, m_strOpen, m_dOpenDist);
		} catch (IOException e) {
		}
		return result;
	}

//---------------------------------------------------------------------------

	// открыть файл трэков по умолчанию
	class openDefaultTrackTask extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... arg0)
		{
			Flags flags = new Flags();
			String defaultTrackFileName = flags.getTrackDefaultFileName();
			// создать автотрек по умолчанию
			Open(defaultTrackFileName, true);
			return null;
		}
	} 

	// записать точку активного трека в файл
	class writeTrackPointTask extends AsyncTask<TrackRecord, Void, Boolean> 
	{
		@Override
		protected void onPreExecute() 
		{
			// onPreExecute runs before the background work starts, so setting the flag here blocks
			// a second write from being started at the same time.
			writeTrackPointRunning = true;
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(TrackRecord... trackRecord)
		{
			boolean writeStr = writeToCurrentTreck(trackRecord[0]);
			if(!writeStr)
			{
				return false;
			}
			return writeStr;
		}
		@Override
		protected void onPostExecute(Boolean result) 
		{
			if(!result)
				writeError = true;

			writeTrackPointRunning = false;
			super.onPostExecute(result);
		}
	}
}
