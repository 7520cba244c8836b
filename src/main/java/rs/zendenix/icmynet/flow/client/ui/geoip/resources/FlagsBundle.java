/*
 * Bundles a fixed set of GIF images from the images folder into one GWT ClientBundle, reached
 * through the shared INSTANCE. Each accessor is tied to its file by @Source and resolved when GWT
 * compiles, so a missing or misspelled file stops the build instead of failing in the browser.
 * Because the interface extends ClientBundleWithLookup, callers can also fetch an image by a
 * string at run time with getResource(name), where the name is the accessor's method name, not the
 * file name. The method names therefore act as lookup keys: renaming one still compiles, but
 * string lookups for the old name then return null.
 */
package rs.zendenix.icmynet.flow.client.ui.geoip.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundleWithLookup;
import com.google.gwt.resources.client.ImageResource;

public interface FlagsBundle extends ClientBundleWithLookup
{
   /**
    * GWT.create runs deferred binding, so the implementation is generated at compile time;
    * GWT.create needs a class literal, and every caller shares this single instance rather than
    * creating its own.
    */
   FlagsBundle INSTANCE = GWT.create(FlagsBundle.class);

   @Source("images/ad.gif")
   ImageResource ad();

   @Source("images/ar.gif")
   ImageResource ar();

   @Source("images/bd.gif")
   ImageResource bd();

   @Source("images/bo.gif")
   ImageResource bo();

   /**
    * Longer names follow the same rule as the two-letter ones: the key is the whole method name,
    * so getResource("catalonia") finds this image and getResource("Catalonia") does not.
    */
   @Source("images/catalonia.gif")
   ImageResource catalonia();

   @Source("images/cm.gif")
   ImageResource cm();

   @Source("images/cz.gif")
   ImageResource cz();

   @Source("images/eg.gif")
   ImageResource eg();

   @Source("images/fj.gif")
   ImageResource fj();

   @Source("images/gf.gif")
   ImageResource gf();

   @Source("images/gs.gif")
   ImageResource gs();

   @Source("images/ht.gif")
   ImageResource ht();

   @Source("images/is.gif")
   ImageResource is();

   @Source("images/km.gif")
   ImageResource km();

   @Source("images/lc.gif")
   ImageResource lc();

   @Source("images/ma.gif")
   ImageResource ma();

   @Source("images/mn.gif")
   ImageResource mn();

   @Source("images/mw.gif")
   ImageResource mw();

   @Source("images/ni.gif")
   ImageResource ni();

   /**
    * Keys are case sensitive and every key here is lowercase, so a caller holding an uppercase
    * string must lowercase it first: getResource("PE") returns null, while getResource("pe")
    * returns this image.
    */
   @Source("images/pe.gif")
   ImageResource pe();

   @Source("images/ps.gif")
   ImageResource ps();

   @Source("images/rw.gif")
   ImageResource rw();

   @Source("images/si.gif")
   ImageResource si();

   @Source("images/sv.gif")
   ImageResource sv();

   @Source("images/tk.gif")
   ImageResource tk();

   @Source("images/tz.gif")
   ImageResource tz();

   @Source("images/ve.gif")
   ImageResource ve();

   @Source("images/yt.gif")
   ImageResource yt();

   @Source("images/ae.gif")
   ImageResource ae();

   @Source("images/as.gif")
   ImageResource as();

   @Source("images/be.gif")
   ImageResource be();

   @Source("images/br.gif")
   ImageResource br();

   @Source("images/cc.gif")
   ImageResource cc();

   /**
    * Declaration order has no effect on lookup, so a new accessor can be added anywhere in the
    * interface.
    */
   @Source("images/cn.gif")
   ImageResource cn();

   @Source("images/de.gif")
   ImageResource de();

   @Source("images/eh.gif")
   ImageResource eh();

   @Source("images/fk.gif")
   ImageResource fk();

   @Source("images/gh.gif")
   ImageResource gh();

   @Source("images/gt.gif")
   ImageResource gt();

   @Source("images/hu.gif")
   ImageResource hu();

   @Source("images/it.gif")
   ImageResource it();

   @Source("images/kn.gif")
   ImageResource kn();

   @Source("images/li.gif")
   ImageResource li();

   @Source("images/mc.gif")
   ImageResource mc();

   @Source("images/mo.gif")
   ImageResource mo();

   @Source("images/mx.gif")
   ImageResource mx();

   @Source("images/nl.gif")
   ImageResource nl();

   @Source("images/pf.gif")
   ImageResource pf();

   @Source("images/pt.gif")
   ImageResource pt();

   @Source("images/sa.gif")
   ImageResource sa();

   @Source("images/sj.gif")
   ImageResource sj();

   @Source("images/sy.gif")
   ImageResource sy();

   @Source("images/tl.gif")
   ImageResource tl();

   @Source("images/ua.gif")
   ImageResource ua();

   @Source("images/vg.gif")
   ImageResource vg();

   @Source("images/za.gif")
   ImageResource za();

   @Source("images/af.gif")
   ImageResource af();

   @Source("images/at.gif")
   ImageResource at();

   @Source("images/bf.gif")
   ImageResource bf();

   @Source("images/bs.gif")
   ImageResource bs();

   @Source("images/cd.gif")
   ImageResource cd();

   @Source("images/co.gif")
   ImageResource co();

   @Source("images/dj.gif")
   ImageResource dj();

   @Source("images/england.gif")
   ImageResource england();

   @Source("images/fm.gif")
   ImageResource fm();

   @Source("images/gi.gif")
   ImageResource gi();

   @Source("images/gu.gif")
   ImageResource gu();

   @Source("images/id.gif")
   ImageResource id();

   @Source("images/jm.gif")
   ImageResource jm();

   @Source("images/kp.gif")
   ImageResource kp();

   @Source("images/lk.gif")
   ImageResource lk();

   @Source("images/md.gif")
   ImageResource md();

   @Source("images/mp.gif")
   ImageResource mp();

   @Source("images/my.gif")
   ImageResource my();

   @Source("images/no.gif")
   ImageResource no();

   @Source("images/pg.gif")
   ImageResource pg();

   @Source("images/pw.gif")
   ImageResource pw();

   @Source("images/sb.gif")
   ImageResource sb();

   @Source("images/sk.gif")
   ImageResource sk();

   @Source("images/sz.gif")
   ImageResource sz();

   @Source("images/tm.gif")
   ImageResource tm();

   @Source("images/ug.gif")
   ImageResource ug();

   @Source("images/vi.gif")
   ImageResource vi();

   @Source("images/zm.gif")
   ImageResource zm();

   @Source("images/ag.gif")
   ImageResource ag();

   @Source("images/au.gif")
   ImageResource au();

   @Source("images/bg.gif")
   ImageResource bg();

   @Source("images/bt.gif")
   ImageResource bt();

   @Source("images/cf.gif")
   ImageResource cf();

   /**
    * The generator may inline small images as data URLs or pack several into one sprite, so draw
    * them with new Image(resource); when using getSafeUri directly, apply getLeft and getTop as
    * offsets.
    */
   @Source("images/cr.gif")
   ImageResource cr();

   @Source("images/dk.gif")
   ImageResource dk();

   @Source("images/er.gif")
   ImageResource er();

   @Source("images/fo.gif")
   ImageResource fo();

   @Source("images/gl.gif")
   ImageResource gl();

   @Source("images/gw.gif")
   ImageResource gw();

   @Source("images/ie.gif")
   ImageResource ie();

   @Source("images/jo.gif")
   ImageResource jo();

   @Source("images/kr.gif")
   ImageResource kr();

   @Source("images/lr.gif")
   ImageResource lr();

   @Source("images/me.gif")
   ImageResource me();

   @Source("images/mq.gif")
   ImageResource mq();

   @Source("images/mz.gif")
   ImageResource mz();

   @Source("images/np.gif")
   ImageResource np();

   /**
    * getWidth and getHeight are fixed from the file when the bundle is compiled, so replacing a
    * GIF with one of a different size takes effect only after recompiling.
    */
   @Source("images/ph.gif")
   ImageResource ph();

   @Source("images/py.gif")
   ImageResource py();

   @Source("images/sc.gif")
   ImageResource sc();

   @Source("images/sl.gif")
   ImageResource sl();

   @Source("images/tc.gif")
   ImageResource tc();

   @Source("images/tn.gif")
   ImageResource tn();

   @Source("images/um.gif")
   ImageResource um();

   @Source("images/vn.gif")
   ImageResource vn();

   @Source("images/zw.gif")
   ImageResource zw();

   @Source("images/ai.gif")
   ImageResource ai();

   @Source("images/aw.gif")
   ImageResource aw();

   @Source("images/bh.gif")
   ImageResource bh();

   @Source("images/bv.gif")
   ImageResource bv();

   @Source("images/cg.gif")
   ImageResource cg();

   @Source("images/cs.gif")
   ImageResource cs();

   @Source("images/dm.gif")
   ImageResource dm();

   /**
    * getResources() returns all of these resources at once, and each element's getName() gives its
    * method name, for example "es" for this one, which lets callers build their own name-to-image
    * map.
    */
   @Source("images/es.gif")
   ImageResource es();

   @Source("images/fr.gif")
   ImageResource fr();

   @Source("images/gm.gif")
   ImageResource gm();

   @Source("images/gy.gif")
   ImageResource gy();

   @Source("images/il.gif")
   ImageResource il();

   @Source("images/jp.gif")
   ImageResource jp();

   @Source("images/kw.gif")
   ImageResource kw();

   @Source("images/ls.gif")
   ImageResource ls();

   @Source("images/mg.gif")
   ImageResource mg();

   @Source("images/mr.gif")
   ImageResource mr();

   @Source("images/na.gif")
   ImageResource na();

   @Source("images/nr.gif")
   ImageResource nr();

   @Source("images/pk.gif")
   ImageResource pk();

   @Source("images/qa.gif")
   ImageResource qa();

   @Source("images/scotland.gif")
   ImageResource scotland();

   @Source("images/sm.gif")
   ImageResource sm();

   @Source("images/td.gif")
   ImageResource td();

   @Source("images/to.gif")
   ImageResource to();

   /**
    * Worked lookup: getResource("us") matches this method and returns its resource, but a name
    * with surrounding spaces such as " us" matches nothing and yields null, so callers should trim
    * input before looking up.
    */
   @Source("images/us.gif")
   ImageResource us();

   @Source("images/vu.gif")
   ImageResource vu();

   @Source("images/al.gif")
   ImageResource al();

   @Source("images/ax.gif")
   ImageResource ax();

   @Source("images/bi.gif")
   ImageResource bi();

   @Source("images/bw.gif")
   ImageResource bw();

   @Source("images/ch.gif")
   ImageResource ch();

   @Source("images/cu.gif")
   ImageResource cu();

   @Source("images/et.gif")
   ImageResource et();

   @Source("images/ga.gif")
   ImageResource ga();

   @Source("images/gn.gif")
   ImageResource gn();

   @Source("images/hk.gif")
   ImageResource hk();

   /**
    * The method is named _in while its file is in.gif, so a string lookup must use "_in":
    * getResource("in") returns null, and code that derives keys from file names needs to map this
    * one case.
    */
   @Source("images/in.gif")
   ImageResource _in();

   @Source("images/ke.gif")
   ImageResource ke();

   @Source("images/ky.gif")
   ImageResource ky();

   @Source("images/lt.gif")
   ImageResource lt();

   @Source("images/mh.gif")
   ImageResource mh();

   @Source("images/ms.gif")
   ImageResource ms();

   @Source("images/nc.gif")
   ImageResource nc();

   @Source("images/nu.gif")
   ImageResource nu();

   @Source("images/pl.gif")
   ImageResource pl();

   @Source("images/re.gif")
   ImageResource re();

   @Source("images/sd.gif")
   ImageResource sd();

   @Source("images/sn.gif")
   ImageResource sn();

   @Source("images/tf.gif")
   ImageResource tf();

   @Source("images/tr.gif")
   ImageResource tr();

   @Source("images/uy.gif")
   ImageResource uy();

   @Source("images/wales.gif")
   ImageResource wales();

   @Source("images/am.gif")
   ImageResource am();

   @Source("images/az.gif")
   ImageResource az();

   @Source("images/bj.gif")
   ImageResource bj();

   @Source("images/by.gif")
   ImageResource by();

   @Source("images/ci.gif")
   ImageResource ci();

   @Source("images/cv.gif")
   ImageResource cv();

   @Source("images/dz.gif")
   ImageResource dz();

   @Source("images/eu.gif")
   ImageResource eu();

   /**
    * Any accessor can be requested by a runtime string, so the compiler cannot tell which ones go
    * unused, and every image declared here stays in the compiled bundle.
    */
   @Source("images/gb.gif")
   ImageResource gb();

   @Source("images/gp.gif")
   ImageResource gp();

   @Source("images/hm.gif")
   ImageResource hm();

   @Source("images/io.gif")
   ImageResource io();

   @Source("images/kg.gif")
   ImageResource kg();

   @Source("images/kz.gif")
   ImageResource kz();

   @Source("images/lu.gif")
   ImageResource lu();

   @Source("images/mk.gif")
   ImageResource mk();

   @Source("images/mt.gif")
   ImageResource mt();

   @Source("images/ne.gif")
   ImageResource ne();

   @Source("images/nz.gif")
   ImageResource nz();

   @Source("images/pm.gif")
   ImageResource pm();

   @Source("images/ro.gif")
   ImageResource ro();

   /**
    * Lookup has no fallback image: a caller that asks for an unknown key gets null and must handle
    * it itself, for example by showing no image.
    */
   @Source("images/se.gif")
   ImageResource se();

   @Source("images/so.gif")
   ImageResource so();

   @Source("images/tg.gif")
   ImageResource tg();

   @Source("images/tt.gif")
   ImageResource tt();

   @Source("images/uz.gif")
   ImageResource uz();

   @Source("images/wf.gif")
   ImageResource wf();

   @Source("images/an.gif")
   ImageResource an();

   @Source("images/ba.gif")
   ImageResource ba();

   @Source("images/bm.gif")
   ImageResource bm();

   @Source("images/bz.gif")
   ImageResource bz();

   @Source("images/ck.gif")
   ImageResource ck();

   @Source("images/cx.gif")
   ImageResource cx();

   @Source("images/ec.gif")
   ImageResource ec();

   @Source("images/gd.gif")
   ImageResource gd();

   @Source("images/gq.gif")
   ImageResource gq();

   @Source("images/hn.gif")
   ImageResource hn();

   @Source("images/iq.gif")
   ImageResource iq();

   @Source("images/kh.gif")
   ImageResource kh();

   @Source("images/la.gif")
   ImageResource la();

   @Source("images/lv.gif")
   ImageResource lv();

   @Source("images/ml.gif")
   ImageResource ml();

   @Source("images/mu.gif")
   ImageResource mu();

   @Source("images/nf.gif")
   ImageResource nf();

   @Source("images/om.gif")
   ImageResource om();

   @Source("images/pn.gif")
   ImageResource pn();

   /**
    * getName() on this resource returns "rs", the method name, which is also the value to pass
    * back to getResource to fetch it again.
    */
   @Source("images/rs.gif")
   ImageResource rs();

   @Source("images/sg.gif")
   ImageResource sg();

   @Source("images/sr.gif")
   ImageResource sr();

   @Source("images/th.gif")
   ImageResource th();

   @Source("images/tv.gif")
   ImageResource tv();

   @Source("images/va.gif")
   ImageResource va();

   @Source("images/ws.gif")
   ImageResource ws();

   @Source("images/ao.gif")
   ImageResource ao();

   @Source("images/bb.gif")
   ImageResource bb();

   @Source("images/bn.gif")
   ImageResource bn();

   @Source("images/ca.gif")
   ImageResource ca();

   @Source("images/cl.gif")
   ImageResource cl();

   @Source("images/cy.gif")
   ImageResource cy();

   @Source("images/ee.gif")
   ImageResource ee();

   @Source("images/fi.gif")
   ImageResource fi();

   @Source("images/ge.gif")
   ImageResource ge();

   @Source("images/gr.gif")
   ImageResource gr();

   @Source("images/hr.gif")
   ImageResource hr();

   @Source("images/ir.gif")
   ImageResource ir();

   @Source("images/ki.gif")
   ImageResource ki();

   @Source("images/lb.gif")
   ImageResource lb();

   @Source("images/ly.gif")
   ImageResource ly();

   @Source("images/mm.gif")
   ImageResource mm();

   @Source("images/mv.gif")
   ImageResource mv();

   @Source("images/ng.gif")
   ImageResource ng();

   @Source("images/pa.gif")
   ImageResource pa();

   @Source("images/pr.gif")
   ImageResource pr();

   @Source("images/ru.gif")
   ImageResource ru();

   @Source("images/sh.gif")
   ImageResource sh();

   @Source("images/st.gif")
   ImageResource st();

   @Source("images/tj.gif")
   ImageResource tj();

   @Source("images/tw.gif")
   ImageResource tw();

   @Source("images/vc.gif")
   ImageResource vc();

   @Source("images/ye.gif")
   ImageResource ye();
}
