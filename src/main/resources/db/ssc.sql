create table t_tk_task (fid bigint primary key, fbillid varchar(50), ftasktypeid bigint, fbillnumber varchar(100),
    fbilltypeid bigint, fsubject varchar(255), ftasklevelid bigint, fqualitysamplelibraryid bigint default 0, fstate varchar(10));
create table t_tk_tasklevel (fid bigint primary key, fpriority int);
create table t_tk_taskmainbill (fid bigint primary key, fbindbill varchar(100));
create table t_tk_taskrulebill (fid bigint, ftasktype bigint, fchildpkid bigint);
create table t_tk_levelentry (fid bigint, fpriorityid bigint, ftimeliness decimal(23,10));
