package com.mellevia.controllers;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Locale;
import java.util.StringTokenizer;

/** @ingroup Controllers
* Класс для работы с файлом маршрута
*/
public class WayPointFile {
	private FileInputStream mFileRead = null;			///< Входной поток
	private BufferedReader mReadBuf = null;				///< Буфер для работы с входным потоком
	private File mFileWrite = null;						///< Выходные файл
	private String mFileName = null;					///< имя файла

	public static final int WRITE = 0;					///< Открыть на запись. Создается исходя из имя.
	public static final int REWRITE = 1;				///< Открыть на перезапись. Удаляет исходное исходное содержимое и создается исходя из имя.
	public static final int READ_ONLY = 2;				///< Открыть на чтение

	/** Проверка открыт файл или нет
	 */
	boolean isOpen () {
		return ((mFileRead != null) || (mFileWrite != null));
	}
	/** Открытие файла для чтения или записи.
	* @param[in] szFilePath - название полного пути к файлу
	* @param[in] action - поведение (запись, перезапись, чтение)
	*/
	public void Open(String szFilePath, int action) {
		mFileName = szFilePath;
		// Reopening drops any previous stream first, so one instance holds only one open file.
		if (isOpen())
			Close();
		if (action == READ_ONLY) {
			try {
				mFileRead = new FileInputStream(szFilePath);
				// The file is decoded as windows-1251, matching the charset used by Write.
				mReadBuf = new BufferedReader(new InputStreamReader(mFileRead,"windows-1251"));
			}
			catch (IOException e) {
		    	// On failure both fields are cleared, so isOpen reports false and Read returns -1.
		    	Close();
			}
		} else {
			mFileWrite = new File(szFilePath);
			// REWRITE deletes the existing file; WRITE keeps its content and Write appends to it.
			if ((action == REWRITE ) && (mFileWrite.exists()))
				mFileWrite.delete();
			if (!mFileWrite.exists()) {
				try {
			         mFileWrite.createNewFile();
			    }
			    catch (IOException e) {
			    	mFileWrite = null;
			    }				
			}
		}
	}
	/** Закрытие файла
	 */
	public void Close() {
		if (mFileRead != null) {
		    mFileRead = null;
		    if(mReadBuf != null) {
			    try {
			    	mReadBuf.close();
			    }
			    catch (IOException e) 
				{
				}		    
		    }
		    mReadBuf = null;
		}
		if (mFileWrite != null) {
			mFileWrite = null;
		}
	}
	/** Закрывает открытый файл и удаляет его.
	*/
	public void DeleteOppened () {
		Close ();
		Delete (mFileName);
	}
	/** Удаляет определенный файл 
	 * @param[in] fileName - название полного пути к файлу
	*/
	public void Delete(String fileName) {
		File file = new File(fileName);
		if (file.exists())
			file.delete();
   	}
	/** Читает позицию из файла.
	 * @param[in,out] aRec
	 * @return длина прочитанной строки плюс 2 или -1 при ошибке
	*/
	public int Read(WayPointRecord aRec) {
	    String szBuf;
	    int count = 0;
	    int indexBegin, indexEnd;
	    String szText, curToken;
	    int loadByte = 0;
		
		if(mReadBuf != null) 
		{
		    try 
		    {
				szBuf = mReadBuf.readLine(); 
				if(szBuf != null) 
				{
				    loadByte = szBuf.length();
				    //Если длина строки не больше 6 символов, значить это не наша строка!!
				    if (loadByte > 6)
					{
						StringTokenizer st = new StringTokenizer(szBuf, ",\n");
						if (st != null)
						{
					       while (true)
					       {
					    	   curToken = st.nextToken();
					    	   if(!curToken.isEmpty())
					    	   {
					    		   if (count == 1) {
							           aRec.ptGeog.lat = Double.parseDouble(curToken.toString().trim());
					    		   }
					    		   else if ( count == 2) {
							           aRec.ptGeog.lon = Double.parseDouble(curToken.toString().trim());
					    		   } else {
							           boolean repeat;
							           boolean stringEnd;
							           szText = "";
							           do {
							        	   repeat = false;
							        	   // Text fields must open with a double quote; a bare
							        	   // token makes the whole record invalid and returns -1.
							        	   if( !curToken.startsWith("\"") ) 
							        	   {
							        		   return -1;
							        	   }
							        	   indexBegin = 0;
							        	   indexEnd = curToken.lastIndexOf('\"');
							        	   // stringEnd is false only when the token holds a single
							        	   // opening quote and nothing closes it, such as "Lake
							        	   // with the comma split away.
							        	   stringEnd = !((indexEnd <= 0) && (curToken.length() > 1));
							        	   if(indexEnd < 1) 
							        	   {
							        		   // A closing quote in a later token ends the joined
							        		   // text; a token without quotes is appended whole.
							        		   if(curToken.endsWith(",")) 
							        		   {
							        			   szText = szText + curToken.substring(indexBegin+1, curToken.length() - 1);
							        		   } else {
							        			   szText = szText + curToken.substring(indexBegin+1, curToken.length() + 0);
							        		   }
							        		   if(st.hasMoreTokens()) 
							        		   {
							        			   do {
							        				   curToken = st.nextToken();
							        				   if(curToken.isEmpty()) 
							        				   {
							        					   break;
							        				   }
							        				   indexEnd = curToken.lastIndexOf('\"');
							        				   if(indexEnd > 0) 
							        				   {
							        					   szText = szText + "," + curToken.substring(0, indexEnd);
							        					   stringEnd = true;
							        				   } else if(indexEnd < 0) 
							        				   {
							        					   szText = szText + "," + curToken;
							        				   } else {
							        					   stringEnd = true;
							        				   }
							        			   } while (st.hasMoreTokens() && (indexEnd < 0));
							        		   }
							        		   // Строка в кавычках не закончилась - продолжаем на следующей непустой строке
							        		   if( (!stringEnd) && (count > 1) ) {
							        			   do {
							        				   szBuf = mReadBuf.readLine();
							        			   } while ((szBuf != null) && (szBuf.isEmpty()));
							        			   if(szBuf != null) 
							        			   {
							        				   st = new StringTokenizer(szBuf, ",\n");
							        				   if (st != null) {
							        					   // The continuation line restarts the tokenizer, so
							        					   // its first token must again begin with a quote to
							        					   // pass the check above.
							        					   curToken = st.nextToken();
							        					   repeat = true;
							        				   }
							        			   }
							        		   }
							        	   } 
							        	   else 
							        	   {
							        		   szText = curToken.substring(indexBegin+1, indexEnd);
							        	   }
							           } while (repeat);

								           if(count == 0) {
								        	   aRec.id = szText.isEmpty() ? "" : szText;
								           } else {
								        	   aRec.desc = szText.isEmpty() ? "" : szText;
								           }
					    		   }
					    		   count++;
					    		   if (st.hasMoreTokens() )
					    		   {
									    // Four fields are id, lat, lon and desc; anything after
									    // the fourth is ignored.
									    if( count >= 4 )	
											break;
								   } else
									   break;
					    	   } else {
							       break;
					    	   }
					       }
					       // The result is line length plus 2 for the CRLF that Write appends,
					       // e.g. a 40-character line returns 42; it does not count continuation
					       // lines.
					       if(count == 4) {
								aRec.heading_icon = 0;
								aRec.distance = 0;
								// heading_icon and distance are not stored in the file, so each
								// parsed record resets them to zero.
								count = loadByte + 2;
								return count;
					       }
						}
					}
				}
		    
		    }
		    catch (IOException e) 
			{
		    	Close();
			}
		    catch (NumberFormatException e) 
			{
			}
		}
		return -1;
	}
	/** Записывает одну точку в файл
	 * @param[in] aRec 
	 */
	public void Write(WayPointRecord aRec) {
		if (mFileWrite != null) {
			// Locale.US forces a dot decimal separator, which Double.parseDouble in Read expects;
			// a comma would also be split as a field delimiter.
			String wszBuf = String.format(Locale.US,
					"\"%s\",%11.6f,%11.6f,\"%s\"", aRec.id,
					aRec.ptGeog.lat, aRec.ptGeog.lon,
					aRec.desc);
			try {
				// Each call reopens the file in append mode and closes it, so no writer stays open
				// between records.
				FileOutputStream out = new FileOutputStream(mFileName, true);
				BufferedWriter buf = new BufferedWriter(
						new OutputStreamWriter(out, "windows-1251"));
				buf.append(wszBuf);
				buf.append("\r\n");
				buf.close();
			} catch (IOException e) {
				mFileWrite = null;
			}
		}
    }

}
