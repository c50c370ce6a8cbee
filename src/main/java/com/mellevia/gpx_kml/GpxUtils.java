/*
 * Converts between GPX files and the app's point lists. Imports run GpxParser through Get, which
 * fills a waypoint list, a route list of WayPointRecord, or a track list of CoordGeog, and sets
 * per-instance counters and the track length that the import methods and GetLength then read.
 * Export writes a GPX 1.0 document by hand. It first scans every given list for a shared bounds
 * element, then writes waypoints, route and track in that order, and adds the closing tag only
 * when each part succeeds.
 */
package com.mellevia.gpx_kml;

import com.mellevia.controllers.WayPointRecord;
import com.mellevia.structures.CoordGeog;
import com.mellevia.structures.POINT2P;
import com.mellevia.structures.POINT2R;
import com.mellevia.utils.CalculatorGeo;
import com.mellevia.utils.FormaTer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GpxUtils {

	/**
	 * Each field is reset only when Get receives the matching list, so a reused instance keeps old
	 * values for the kinds it did not import.
	 */
	private int 	wayPointsSize = 0;
	private int		trackSize = 0;
	private int		routeSize = 0;
	private double	trackLength = 0f;


	//Импорт GPX
	public int importPoints(final String fullNameGpx,								// название файла gpx с расширением
			final ArrayList<WayPointRecord> pointsList){		// массив для заполнения
	
		// Passing false keeps only the first track segment and the first route.
		Get(fullNameGpx, pointsList, null, null, false);
		return wayPointsSize;
	}
	
	public int importRoute(final String fullNameGpx,								// название файла gpx с расширением
			final ArrayList<WayPointRecord> routeList){		// массив для заполнения
	
		Get(fullNameGpx, null, routeList, null, false);
		return routeSize;
	}
	
	public int importTrack(final String fullNameGpx, 							// название файла gpx с расширение
			final ArrayList<CoordGeog> trackList){		// массив для заполнения 
	
		Get(fullNameGpx, null, null, trackList, false);
		
		return trackSize;
	}

	public double GetLength(){

		return trackLength;
	}

	
	/**
	 * Null lists are skipped, and each non-null list is cleared before it is filled. bTrackLength
	 * true merges every track segment and every route; false keeps only the first of each.
	 */
	public void Get(final String fullNamGpx,						//название файла gpx с расширением
					ArrayList<WayPointRecord> pointsList,				// массив для заполнения
					ArrayList<WayPointRecord> routeList,				// массив для заполнения
					ArrayList<CoordGeog> trackList,				// массив для заполнения
					boolean bTrackLength){		

		GpxParser p = new GpxParser(fullNamGpx);
		// aRec is a scratch record reused for every point; each kept point gets its own new
		// WayPointRecord filled from it through set.
		WayPointRecord aRec = new WayPointRecord();
		CalculatorGeo calculatorGeo = new CalculatorGeo();

	     if (p.parse()){
	    	 if(pointsList != null){

	    		 List<WayPoint> list = p.getWayPoints();
	    		 wayPointsSize = 0;
	    		 pointsList.clear();

	    		 if(list.size() > 0){
	    			 for (WayPoint point : list) {
	    				 aRec.ptGeog.setLocation(point.lat, point.lon, point.h);
	    				 // Points with invalid coordinates are dropped, so wayPointsSize can be
	    				 // smaller than the parsed list.
	    				 if (aRec.ptGeog.isValid()) {

	    					 WayPointRecord aRec2 = new WayPointRecord();
	    					 aRec2.set(aRec);

	    					 // getId runs before getDescription on purpose: for a name longer than
	    					 // 9 characters it truncates the id and may move the full name into an
	    					 // empty description, which the next line then picks up.
	    					 aRec2.id = point.getId();
	    					 aRec2.desc = point.getDescription();

	    					 pointsList.add(aRec2);
	    					 wayPointsSize++;
	    				 }
	    			 }
	    		 }
	    	 }

	    	 if(trackList != null){
		    	 List<GpxParser.TrackSegment> list = p.getTracks();
				trackSize = 0;
				trackLength = 0;
				trackList.clear();

		    	 if(list.size() > 0){

		    		 // Merge  All  TrakSegments  to  Main Track Array
					 for (GpxParser.TrackSegment trackSegment : list) {
						 List<TrackPoint> pointList = trackSegment.getPoints();
						 // The length is summed within each segment, not across the gap between two.
						 TrackPoint pointPrev = null;
						 for (TrackPoint point : pointList) {
							 if (pointPrev != null)
								 trackLength += calculatorGeo.GetSmallDistanceFromTo(pointPrev, point);
							 pointPrev = point;

		    					 CoordGeog aGeog = new CoordGeog();
		    					 aGeog.setLat((float)point.getLatitude());
		    					 aGeog.setLon((float)point.getLongitude());
		    					 // Elevation is rounded by adding 0.5 and truncating, so 123.6 m
		    					 // becomes 124.
		    					 aGeog.setH((int)(point.getElevation() + 0.5));

		    					 trackList.add(aGeog);
		    					 trackSize++;
		    			 }

						 // With false, trackLength also covers only the first segment.
						 if	(!bTrackLength){
							 break; //  If needed  ONLY FIRST TrackSegment
						 }
		    		 }
		    	 }
	    	 }

	    	 if(routeList != null){
		    	 List<GpxParser.Route> list = p.getRoutes();
				routeSize = 0;
				routeList.clear();

		    	 if(list.size() > 0){
		    		 // aRecPrev holds the last accepted route point, which is the start of each
		    		 // heading and distance leg.
		    		 WayPointRecord aRecPrev = new WayPointRecord();

					 // Merge  All Routes to Main Route Array
					 for (GpxParser.Route trackSegment : list) {
						 List<RoutePoint> pointList = trackSegment.getPoints();
						 for (RoutePoint point : pointList) {
							 aRec.ptGeog.setLocation(point.lat, point.lon, point.h);
		    				 if (aRec.ptGeog.isValid()) {

		    					 WayPointRecord aRec2 = new WayPointRecord();
		    					 aRec2.set(aRec);

		    					 // The first accepted point keeps default heading and distance.
		    					 // When routes are merged, the first point of a later route is
		    					 // measured from the last point of the one before.
		    					 if(routeSize > 0){
			    					 POINT2P  p2p =
			    							 calculatorGeo.GetSmallDistanceAzimuthFromTo(aRecPrev.ptGeog, aRec.ptGeog);
			    					 // Azimuth and distance are rounded half up, so 44.6 becomes
			    					 // 45.
			    					 aRec2.heading_icon = (int)(p2p.a + 0.5);
			    					 aRec2.distance     = (long)(p2p.s + 0.5);
		    					 }

		    					 // The counter is raised before the id is made, so ids are
		    					 // numbered from 1 in list order.
		    					 aRec2.id = FormaTer.getRoutePointId(++routeSize);
		    			         routeList.add(aRec2);

		    			         aRecPrev.ptGeog.setLocation(point.lat, point.lon, point.h);
		    				 }
		    			 }
						 if	(!bTrackLength){
							 break; //  If needed  ONLY FIRST Route
						 }
		    		 }
		    	 }
	    	 }
	         
	     }else{
	         // On a parse failure, the counters of the requested kinds are zeroed but the lists
	         // are not cleared, so they keep their previous contents.
	         if(pointsList != null) wayPointsSize = 0;
	         if(trackList != null){ trackSize = 0; trackLength = 0; }
	         if(routeList != null) routeSize = 0;
	         System.out.println("ERROR");
	     }
	}
	
	//Экспорт GPX
	public boolean exportPoints(String version,
				final String fullNameGpx, 						// название gpx файла с расширение
			final ArrayList<WayPointRecord> pointsList)					// выгружаемый массив  

			throws IOException {
			
		return export(version, fullNameGpx, pointsList, null, null, null, null);
	}
	
	public boolean exportRoute(String version,
					final String fullNameGpx, 						// название gpx файла с расширение
					final ArrayList<WayPointRecord> mRouteList, 				// выгружаемый массив  
					final String pathToSave)								// название маршрута
			throws IOException {
		
		return export(version, fullNameGpx, null, mRouteList, pathToSave, null, null);
	}
	
	public boolean exportTrack(String version,
			final String fullNameGpx, 						// название gpx файла с расширение
			final ArrayList<CoordGeog> mTrackList, 				// выгружаемый массив  
			final String pathToSave)								// название трека
	throws IOException {

		return export(version, fullNameGpx, null, null, null, mTrackList, pathToSave);
	}
	
	/**
	 * The body catches every Throwable, so an IOException can only come from the final close. Any
	 * failure while writing shows up as false.
	 */
	public boolean export(String version,
					final String fullNameGpx, 							// название gpx файла с расширением
			final ArrayList<WayPointRecord> pointsList,				// выгружаемый массив  
			final ArrayList<WayPointRecord> mRouteList, 				// выгружаемый массив  
			final String mPathToSaveRoute,								// название маршрута
			final ArrayList<CoordGeog> mTrackList, 					// выгружаемый массив  
			final String mPathToSaveTrack)								// название трека
	throws IOException{
		
		File gpxFile = new File(fullNameGpx);
		BufferedWriter bW = null;
		boolean bOk = false;
		
		try {
			bW = new BufferedWriter(new FileWriter(gpxFile));
			bW.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			bW.write("<gpx\r\n");
			bW.write(" version=\"1.0\"\r\n");
			bW.write(" creator=\"Vodilka " + version + " ( support@mail.example )\"\r\n");
			bW.write(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\r\n");
			bW.write(" xmlns=\"http://www.topografix.com/GPX/1/0\"\r\n");
			bW.write(" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/0 http://www.topografix.com/GPX/1/0/gpx.xsd\">\r\n");   

			Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			// The time is written in UTC as an xsd:dateTime, so 9 AM UTC gives T09:05:00Z.
			String time = String.format(Locale.US,"%d-%02d-%02dT%02d:%02d:%02dZ",
									c.get(Calendar.YEAR),
									c.get(Calendar.MONTH) + 1,
									c.get(Calendar.DAY_OF_MONTH),
									c.get(Calendar.HOUR_OF_DAY),
									c.get(Calendar.MINUTE),
									c.get(Calendar.SECOND));

			bW.write("<time>" + time + "</time>\r\n");

			POINT2R ptGeogMin = new POINT2R();
			POINT2R ptGeogMax = new POINT2R();

			// The seeds are inverted extremes, so the first point replaces both corners. With no
			// points at all, the bounds come out as minlat 90 and maxlat -90.
			ptGeogMax.setLocation(-90, -180);
			ptGeogMin.setLocation(90, 180);


			if(pointsList != null){
				for (WayPointRecord point : pointsList) {
					double lon =  point.ptGeog.getLongitude();
					double lat =  point.ptGeog.getLatitude();

					if(ptGeogMin.lat > lat){
						ptGeogMin.lat = lat;
					}
					if(ptGeogMax.lat < lat){
						ptGeogMax.lat = lat;
					}

					if(ptGeogMin.lon > lon){
						ptGeogMin.lon = lon;
					}
					if(ptGeogMax.lon < lon){
						ptGeogMax.lon = lon;
					}
				}
			}


			if(mRouteList != null){
				for (WayPointRecord point : mRouteList) {
					// Invalid route points are left out of the bounds.
					if(point.ptGeog.isValid()) {
						double lon = point.ptGeog.getLongitude();
						double lat = point.ptGeog.getLatitude();

						if(ptGeogMin.lat > lat){
							ptGeogMin.lat = lat;
						}
						if(ptGeogMax.lat < lat){
							ptGeogMax.lat = lat;
						}

						if(ptGeogMin.lon > lon){
							ptGeogMin.lon = lon;
						}
						if(ptGeogMax.lon < lon){
							ptGeogMax.lon = lon;
						}
					}
				}
			}


			if(mTrackList != null){
				for(CoordGeog point : mTrackList){
					// a segment break is no point
					if(!point.isValide())
						continue;
					double lon =  point.getLon();
					double lat =  point.getLat();

					if(ptGeogMin.lat > lat){
						ptGeogMin.lat = lat;
					}
					if(ptGeogMax.lat < lat){
						ptGeogMax.lat = lat;
					}

					if(ptGeogMin.lon > lon){
						ptGeogMin.lon = lon;
					}
					if(ptGeogMax.lon < lon){
						ptGeogMax.lon = lon;
					}
				}
			}

			// The zero-padded widths are minimums: lat 55.5 prints 055.500000 and -3.25 prints
			// -03.250000; lon 37.6 prints 37.600000 and 137.6 prints 137.600000.
			bW.write(String.format(Locale.US, "<bounds minlat=\"%010.6f\" minlon=\"%09.6f\" maxlat=\"%010.6f\" maxlon=\"%09.6f\"/>\r\n",
                    ptGeogMin.lat, ptGeogMin.lon, ptGeogMax.lat, ptGeogMax.lon));


			// The nesting fixes the element order as waypoints, route, then track. Any part
			// returning false skips the rest and the closing tag, and bOk stays false.
			if((pointsList == null) || exportPoints(bW, pointsList)) {
				if((mRouteList == null) || exportRoute(bW, mRouteList, mPathToSaveRoute)) {
					if((mTrackList == null) || exportTrack(bW, mTrackList, mPathToSaveTrack)) {
						bW.write("</gpx>\n");
						bOk = true;
					}
				}
			}
			
		} catch (Throwable t) {}

		if(bW != null){
			bW.close();
		}

		// Returns true only when the whole file, closing tag included, was written.
		return bOk;
	}
	
	/**
	 * Writes one wpt element per record, with coordinates in Java's default double form, the id as
	 * name, and desc only when it is non-empty. A failed write closes the shared writer and
	 * returns false.
	 */
	private boolean exportPoints(final BufferedWriter bW,
			final ArrayList<WayPointRecord> pointsList)
			throws IOException{
		
		
		Iterator<WayPointRecord> iter = pointsList.iterator();
		StringBuilder sB = null;
		WayPointRecord aRec = null;
		
		while(iter.hasNext()){
			aRec = iter.next();
			sB = new StringBuilder();
			
			double y = aRec.ptGeog.getLongitude();
			double x = aRec.ptGeog.getLatitude();
			// Here x holds the latitude and y the longitude.
			sB.append("  <wpt lat=").append("\"" + x + "\" ").append("lon=").append("\"" + y + "\">\r\n");
			sB.append("   <ele>").append(aRec.ptGeog.getElevation()).append("</ele>\r\n");
			sB.append("  <name>").append(KmlUtils.escapeXml(aRec.id.toString())).append("</name>\r\n");
			if (! aRec.desc.isEmpty()){
				sB.append("  <desc>").append(KmlUtils.escapeXml(aRec.desc.toString())).append("</desc>\r\n");
			}
			sB.append("</wpt>\r\n");
			
			try{
				bW.write(sB.toString());
			} catch (Exception e){
				if (bW != null){
					bW.close();
				}
				return false;
			}
		}
		return true;
	}
	
	private boolean exportRoute(final BufferedWriter bW,
			final ArrayList<WayPointRecord> mRouteList, final String csName)
			throws IOException{
		
		StringBuilder sB = null;
		WayPointRecord aRec = null;
		Iterator<WayPointRecord> iter = mRouteList.iterator();
		
		bW.write("<rte>\r\n");
		bW.write(" <name>");
		bW.write(KmlUtils.escapeXml(csName));
		bW.write("</name>\r\n");
		
		while(iter.hasNext()){
			aRec = iter.next();
			sB = new StringBuilder();
			
			double y = aRec.ptGeog.getLongitude();
			double x = aRec.ptGeog.getLatitude();
			sB.append("  <rtept lat=").append("\"" + x + "\" ").append("lon=").append("\"" + y + "\">\r\n");
			sB.append("   <ele>").append(aRec.ptGeog.getElevation()).append("</ele>\r\n");
			sB.append("  <name>").append(KmlUtils.escapeXml(aRec.id.toString())).append("</name>\r\n");
			// A description containing the marker <skeep> is not written.
			if (! aRec.desc.isEmpty() && ! aRec.desc.contains("<skeep>")) {
				sB.append("  <desc>").append(KmlUtils.escapeXml(aRec.desc.toString())).append("</desc>\r\n");
			}
			sB.append(" </rtept>\r\n");
			
			try{
				bW.write(sB.toString());
			} catch (Exception e){
				if (bW != null){
					bW.close();
				}
				e.printStackTrace();
				return false;
			}
		}
		
		bW.write("</rte>\r\n");
		
		return true;
	}
	
	/**
	 * Writes every valid record into one trkseg under a single trk, so segment breaks in the list
	 * do not become separate segments.
	 */
	private boolean exportTrack(final BufferedWriter bW,
			final ArrayList<CoordGeog> mTrackList, final String csName)
			throws IOException{
		
		StringBuilder sB = null;
		CoordGeog aRec = null;
		Iterator<CoordGeog> iter = mTrackList.iterator();
		
		bW.write("<trk>\r\n");
		bW.write(" <name>");
		bW.write(KmlUtils.escapeXml(csName));
		bW.write("</name>\r\n");
		bW.write(" <trkseg>\r\n");
		
		while(iter.hasNext()){
			aRec = iter.next();
			// a segment break is a record at 0,0, not a point
			if(!aRec.isValide())
				continue;
			sB = new StringBuilder();
			
			double y = aRec.getLon();
			double x = aRec.getLat();
			sB.append("  <trkpt lat=").append("\"" + x + "\" ").append("lon=").append("\"" + y + "\">\r\n");
			// The int height is written as a double, so 120 appears as 120.0.
			sB.append("   <ele>").append((double) aRec.getH()).append("</ele>\r\n");
			
			try{
				bW.write(sB.toString());
			} catch (Exception e){
				if (bW != null){
					bW.close();
				}
				e.printStackTrace();
				return false;
			}
			// The closing trkpt is written outside the try, so a failure here propagates to the
			// caller instead of returning false.
			bW.write("  </trkpt>\r\n");
		}
		
		bW.write(" </trkseg>\r\n");
		bW.write("</trk>\r\n");
		
		return true;
	}
	
}
